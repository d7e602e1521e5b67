/*
 * Shows the options as an Android list dialog, built on the current context held by the context
 * manager, so a context must already be set. The tap is not handled in the click listener itself:
 * the chosen index is posted to the library's queue, and the delegate is called from there. Only a
 * choice is ever reported; this implementation never calls noOptionWasChosen.
 */
package com.garlano.agcrossselling2.action;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;

import java.util.List;

public class AGCrossSelling2DialogDisplayerImp implements AGCrossSelling2DialogDisplayer {
    @Override
    public void displayDialog(String title, String message, List<String> options, final AGCrossSelling2DialogDisplayerDelegate delegate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext());
        builder.setTitle(title);

        // The item position passed to onClick is the index into options, which is what the
        // delegate maps back to a button.
        builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
                    @Override
                    public void run() {
                        delegate.optionWasChosenWithIndex(which);
                    }
                });
            }
        });

        // Back presses and taps outside do not close the dialog, so the user has to pick an
        // option.
        builder.setCancelable(false);
        builder.create().show();
    }
}
