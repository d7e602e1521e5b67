/*
 * Stand-in for the cocos2d-x engine's Java layer (org.cocos2dx.lib), which no registry serves.
 * Written from this project's callers: it hosts the GL view, the renderer and the edit text that
 * the reader builds on. The C++ engine behind it is absent; its natives are no-ops here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext = null;

	protected FrameLayout mFrameLayout = null;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadNativeLibraries();
		sContext = this;
		init();
	}

	protected void onLoadNativeLibraries() {
	}

	public void init() {
		mFrameLayout = new FrameLayout(this);
		EditText editText = new EditText(this);
		mFrameLayout.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView);
		mGLSurfaceView.setCocos2dxRenderer(onCreateRenderer());
		mGLSurfaceView.setCocos2dxEditText(editText);

		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	protected Cocos2dxRenderer onCreateRenderer() {
		return new Cocos2dxRenderer();
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}

	/** The engine's dialogs; the reader shows them through its own Cocos2dxHandler. */
	public void showDialog(String title, String message) {
	}

	public void showEditTextDialog(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}
}
