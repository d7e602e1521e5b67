/*
 * Adds a transparent-clear option and a listener to the cocos2d-x renderer. On surface creation it
 * notifies the listener before the base work and then marks native init complete, which gates
 * pause handling. On surface change it notifies the listener after the base work.
 */
package com.garlano.kidsbookreader;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class KidsRenderer extends Cocos2dxRenderer {
	public interface KidsRendererListener {
		public void onRendererSurfaceCreated();
		public void onRendererSurfaceChanged();
	}
	
    /**
     * When true, every frame first clears to fully transparent black.
     */
    public static boolean bTransparentBackground = false;
    
    private boolean bNativeInitCompleted = false;
    
    /**
     * Held weakly so the renderer does not keep the listener alive; setListener has to run before
     * the surface is created.
     */
    private WeakReference<KidsRendererListener> listener = null;
    
    @Override
    public void onDrawFrame(GL10 gl) {
    	if (bTransparentBackground) {
    		gl.glClearColor(0,0,0,0);
    	}
        super.onDrawFrame(gl);
    }
    
    @Override
    public void handleOnPause() {
        // A pause that arrives before the first onSurfaceCreated finishes is skipped, because
        // native init has not run yet.
        if (this.bNativeInitCompleted)
            super.handleOnPause();
    }
    
    @Override
    public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
    	if (listener.get() != null) {
        	listener.get().onRendererSurfaceCreated();
        }
    	
        super.onSurfaceCreated(pGL10, pEGLConfig);
        this.bNativeInitCompleted = true;
    }
    
    @Override
    public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
        super.onSurfaceChanged(pGL10, pWidth, pHeight);
        
        if (listener.get() != null) {
        	listener.get().onRendererSurfaceChanged();
        }
    }
    
    public void setListener(KidsRendererListener listener) {
    	this.listener = new WeakReference<KidsRendererListener>(listener);
    }
}
