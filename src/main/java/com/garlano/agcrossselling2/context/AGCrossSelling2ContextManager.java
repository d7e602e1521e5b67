/*
 * Keeps a lazily created, process-wide instance holding a weak reference to the most recently set
 * Android Context, so the manager does not keep that Context alive.
 */
package com.garlano.agcrossselling2.context;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AGCrossSelling2ContextManager {

    private static AGCrossSelling2ContextManager singletonObject = null;

    private WeakReference<Context> currentContextReference;

    synchronized public static AGCrossSelling2ContextManager getSingletonObject()
    {
        if (singletonObject == null)
        {
            singletonObject = new AGCrossSelling2ContextManager();
        }
        return singletonObject;
    }

    /**
     * Throws NullPointerException if setContext was never called, and returns null once the
     * Context has been collected.
     */
    public Context getCurrentContext() {
        return currentContextReference.get();
    }

    public void setContext(Context context){
        currentContextReference = new WeakReference<Context>(context);
    }
}
