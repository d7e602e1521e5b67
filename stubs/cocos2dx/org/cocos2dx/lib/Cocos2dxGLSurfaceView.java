/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib), which no registry serves.
 * Written from this project's callers; the engine that would draw and take the touches is absent.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	protected EditText mCocos2dxEditText;
	private Cocos2dxRenderer mCocos2dxRenderer;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mCocos2dxRenderer = renderer;
		setRenderer(renderer);
	}

	public void setCocos2dxEditText(EditText editText) {
		mCocos2dxEditText = editText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mCocos2dxRenderer.handleOnPause();
			}
		});
		super.onPause();
	}
}
