package com.garlano.agcrossselling2.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;

public class AGCrossSelling2URLProcessorImp implements AGCrossSelling2URLProcessor {
    @Override
    public void openURL(String urlToOpen) {
        Context currentContext = AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();
        Uri uri;
        if(!urlToOpen.startsWith("https://") && !urlToOpen.startsWith("http://"))
             uri = Uri.parse("http://" + urlToOpen);
        else
            uri = Uri.parse(urlToOpen);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(uri);
        currentContext.startActivity(browserIntent);
    }
}
