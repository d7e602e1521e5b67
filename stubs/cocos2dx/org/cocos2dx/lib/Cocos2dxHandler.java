/*
 * Stand-in for the cocos2d-x engine's dialog handler (org.cocos2dx.lib), which no registry serves.
 * Written from this project's callers: it shows the dialogs the engine asks for.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	private final WeakReference<Cocos2dxActivity> mActivity;

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Cocos2dxActivity activity = mActivity.get();
		if (activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				DialogMessage dialogMessage = (DialogMessage) msg.obj;
				builder.setTitle(dialogMessage.title).setMessage(dialogMessage.message);
				break;
			case HANDLER_SHOW_EDITBOX_DIALOG:
				EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
				// This stub shows a plain edit text with only the title and content, ignoring
				// input mode, flags, return type and length, and the typed text goes nowhere.
				// cocos2d-x opens its own edit box dialog and returns the text to the engine.
				EditText editText = new EditText(activity);
				editText.setText(editBoxMessage.content);
				builder.setTitle(editBoxMessage.title).setView(editText);
				break;
			default:
				return;
		}
		builder.setPositiveButton(android.R.string.ok, null).create().show();
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
