/*
 * Extends the cocos2d-x GL view with switches that gate touch and key input. Touches reach the
 * engine only while capture is on and the view is not paused. The back key either broadcasts
 * BACK_PRESSED, which KidsBookReader turns into finishing or killing the process, or resets to the
 * presentation layer and falls through to base handling. Turning capture off also puts the surface
 * on top and makes it translucent.
 */
package com.garlano.kidsbookreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garlano.utils.lib.GarlanoUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class KidsGLSurfaceView extends Cocos2dxGLSurfaceView {
    // ===========================================================
    // Fields
    // ===========================================================
    
    private boolean ignoreKeyDown = false;
    private boolean captureTouchEvents = true;
    private boolean canExitApp = true;
    private boolean paused = false;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    
    public KidsGLSurfaceView(final Context context) {
        super(context);
        // Requests 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil buffer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }
    
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    
    @Override
    public boolean onTouchEvent(MotionEvent pMotionEvent) {
        // Short-circuits, so the base handler is never reached while capture is off or the view is
        // paused, and the event is reported as unhandled.
        return (captureTouchEvents && !paused && super.onTouchEvent(pMotionEvent));
    }
    
    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) 
    {
    	// Returning false passes the key on to other handlers.
    	if (this.isIgnoreKeyDown()) {
    		return false;
    	}
    	
        switch(pKeyCode)
        {
            case KeyEvent.KEYCODE_BACK: 
            	if (canExitApp) {
	            	getContext().sendBroadcast(new Intent("BACK_PRESSED"));
	            	// Returning true consumes the back key, so the base handler does not see it.
	            	return true;
            	}
            	else {
            		// After the reset, break lets the base handler process the back key as well.
            		GarlanoUtils.resetToPresentationLayer();
            		break;
            	}
        }

        return super.onKeyDown(pKeyCode, pKeyEvent);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    public boolean isIgnoreKeyDown() {
		return ignoreKeyDown;
	}

	public void setIgnoreKeyDown(boolean ignoreKeyDown) {
		this.ignoreKeyDown = ignoreKeyDown;
	}
	
	public boolean captureTouchEvents() {
		return captureTouchEvents;
	}
	
	public void setCaptureTouchEvents(boolean captureTouchEvents) {
		// With capture off the surface sits on top of the window with a translucent format; with
		// capture on it goes back underneath and is opaque.
		setZOrderOnTop(!captureTouchEvents);
		if (!captureTouchEvents) {
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}
		else {
			getHolder().setFormat(PixelFormat.OPAQUE);
		}
		this.captureTouchEvents = captureTouchEvents;
	}
	
	public void setCanExitApp(boolean canExit) {
		this.canExitApp = canExit;
	}
	
	@Override
	public void onResume() {
		this.paused = false;
		super.onResume();
		// Takes focus back so keys such as back reach onKeyDown after a resume.
		requestFocus();
	}
	
	@Override
	public void onPause() {
		// onTouchEvent checks this flag and drops touches until onResume clears it.
		this.paused = true;
		super.onPause();
	}
	
	public void hideEditText() {
		mCocos2dxEditText.setVisibility(View.INVISIBLE);
	}
	
	public void showEditText() {
		mCocos2dxEditText.setVisibility(View.VISIBLE);
	}
}
