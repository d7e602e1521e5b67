/*
 * Reader activity that runs the inherited book reader and connects it to two host-app callback
 * objects. Callers start it through StartActivity, which stores the delegates in static fields and
 * passes the root path, save path and favourite flags as extras. onCreate and onNewIntent copy
 * those extras into static state. The static methods need no instance: they reach the current
 * activity through a weak reference, then either post delegate calls to the main looper or run
 * native story openers on the GL thread. onStart and onUserLeaveHint are forwarded to the contents
 * delegate when it is set, and otherwise to the creator delegate.
 */
package com.garlano.ferrero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garlano.kidsbookreader.KidsBookReader;

import java.lang.ref.WeakReference;

/**
 *
 * Reader activity for the MagicKinder app.
 * It provides a "StartActivity" static method, extends the original
 * KidsBookReader with additional functions and defines its own
 * callback interfaces for the host app.
 *
 */
public class MKAppgenActivity extends KidsBookReader {

	/**
	 * Points at the most recently created instance. Callers must wait until onCreate has run at
	 * least once, because the static methods call get() on this field without checking it for
	 * null.
	 */
	private static WeakReference<MKAppgenActivity> activityReference;

	/**
	 * Set to true in onCreate and onNewIntent and never reset in this class, so it stays true once
	 * the activity has started.
	 */
	private static boolean insideMagicKinderApp = false;

	/**
	 * Assigned by StartActivity. openSharingPopup and addRemoveToFavourites call it without a null
	 * check, so it must be non-null by the time their posted runnables execute.
	 */
	public static MKCreatorCallbackInterface delegate;

	public enum MKContentType {
		MKContentTypeBTS,
		MKContentTypePal
	}

	/**
	 * Read from the "type" extra, which StartActivity never adds, so it is null unless another
	 * launcher supplies it; openPostRoll passes it on unchanged.
	 */
	private static MKContentType contentType;

	/**
	 * When non-null, this takes precedence over delegate for the onStart and onUserLeaveHint
	 * forwarding.
	 */
	public static MKContentsCallbackInterface contentsDelegate = null;

	/**
	 * Copied from each launching intent and defaulting to false; read back through
	 * shouldShowFavouriteButton and isCurrentDrawingFavourite.
	 */
	private static boolean showFavourite = false;
	private static boolean isFavourite = false;

	private String savePath = null;

	/**
	 * The delegates are stored before the intent is sent, so they are already set when onCreate
	 * runs. FLAG_ACTIVITY_NO_USER_ACTION suppresses the launching activity's onUserLeaveHint for
	 * this start.
	 */
	public static void StartActivity(Context ctx,
			String rootBundlePath,
			String savePath,
			boolean isFavourite,
			boolean showFavourite,
			MKCreatorCallbackInterface delegate,
			MKContentsCallbackInterface contentsDelegate) {

		Intent intent = new Intent(ctx, MKAppgenActivity.class);
		MKAppgenActivity.delegate = delegate;
		MKAppgenActivity.contentsDelegate = contentsDelegate;
		intent.putExtra("rootPath", rootBundlePath);
		intent.putExtra("savePath", savePath);
		intent.putExtra("isFavourite", isFavourite);
		intent.putExtra("showFavourite", showFavourite);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		ctx.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// All extras are read before super.onCreate, so any static getter called during the
		// inherited startup already sees the new values.
		Intent creationIntent = getIntent();
		savePath = creationIntent.getStringExtra("savePath");

		activityReference = new WeakReference<MKAppgenActivity>(this);
		insideMagicKinderApp = true;

		showFavourite = creationIntent.getBooleanExtra("showFavourite", false);
		isFavourite = creationIntent.getBooleanExtra("isFavourite", false);
		contentType = (MKContentType) creationIntent.getSerializableExtra("type");

		super.onCreate(savedInstanceState);

	}

	/**
	 * Points the inherited reader at the "rootPath" extra that StartActivity writes.
	 */
	@Override
	protected String bookPathIntentKey() {
		return "rootPath";
	}

	@Override
	protected void backButtonPressed() {
		// Clears the inherited init flag, queues nativeEnd on the GL thread and finishes without
		// waiting for the queued call to run.
		alreadyInited = false;
		runOnGLThread(new Runnable() {
			public void run() {
				nativeEnd();
			}
		});
		finish();
	}

	public static String getImageSavePath() {
		MKAppgenActivity activity = activityReference.get();
		// Returns null once the activity has been garbage-collected.
		return activity != null? activity.savePath : null;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Refreshes the save path and favourite flags for a reused instance; the "type" extra is
		// not read again, so contentType keeps its value from onCreate.
		savePath = intent.getStringExtra("savePath");

		insideMagicKinderApp = true;

		showFavourite = intent.getBooleanExtra("showFavourite", false);
		isFavourite = intent.getBooleanExtra("isFavourite", false);
	}

	private native static void nativeOpenStoryWithAudioPath(String audioPath);
	private native static void nativeOpenStoryWithRecordPath(String recordPath);
	public static void openSharingPopup(final String filePath) {

		// Posting to the activity's main looper makes the delegate run on the UI thread whichever
		// thread calls this; if the activity is gone, nothing happens.
		MKAppgenActivity activity = activityReference.get();
		if (activity != null) {
			Handler mainHandler = new Handler(activity.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					MKAppgenActivity.delegate.openSharingPopup(filePath);
				}
			});
		}
	}

	public static void addRemoveToFavourites() {

		MKAppgenActivity activity = activityReference.get();
		if (activity != null) {
			Handler mainHandler = new Handler(activity.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					MKAppgenActivity.delegate.addRemoveToFavourites();
				}
			});
		}
	}

	public static boolean shouldShowFavouriteButton() {
		return showFavourite;
	}

	public static boolean isCurrentDrawingFavourite() {
		return isFavourite;
	}

	public static boolean insideMagickKinderApp() {
		return insideMagicKinderApp;
	}

	public static void openAvatarRecordView() {

		MKAppgenActivity activity = activityReference.get();
		// Does nothing unless both a live activity and a contents delegate exist; the activity is
		// passed to the delegate as the Context.
		if (activity != null && contentsDelegate != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					contentsDelegate.openAvatarRecordView(activity);
				}
			});
		}
	}

	public static void openAvatarListenView() {

		MKAppgenActivity activity = activityReference.get();
		if (activity != null && contentsDelegate != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					contentsDelegate.openAvatarListenView(activity);
				}
			});
		}
	}

	public static void openPostRoll() {

		MKAppgenActivity activity = activityReference.get();
		if (activity != null && contentsDelegate != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				public void run() {
					// Hands the delegate the content type captured in onCreate, which may be null.
					contentsDelegate.openPostRoll(activity, contentType);
				}
			});
		}
	}

	public static void openStoryWithAudioPath(final String text) {
		// Runs the native opener on the inherited GL thread rather than on the caller's thread.
		if (activityReference.get() != null) {
			activityReference.get().runOnGLThread(new Runnable() {
				public void run() {
					nativeOpenStoryWithAudioPath(text);
				}
			});
		}
	}

	public static void openStoryWithRecordPath(final String text) {
		if (activityReference.get() != null) {
			activityReference.get().runOnGLThread(new Runnable() {
				public void run() {
					nativeOpenStoryWithRecordPath(text);
				}
			});
		}
	}

	public interface MKCreatorCallbackInterface {
		void openSharingPopup(String path);
		void addRemoveToFavourites();

		void onStart(MKAppgenActivity activity);
		void onUserLeaveHint();
	}

	public interface MKContentsCallbackInterface {
		void openAvatarRecordView(Context ctx);
		void openAvatarListenView(Context ctx);
		void openPostRoll(MKAppgenActivity activity, MKContentType type);

		void onStart(MKAppgenActivity activity);
		void onUserLeaveHint();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Only one delegate is notified: when both are set, contentsDelegate wins and delegate is
		// skipped.
		if (contentsDelegate != null) {
			contentsDelegate.onStart(this);
		}
		else if (delegate != null) {
			delegate.onStart(this);
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (contentsDelegate != null) {
			contentsDelegate.onUserLeaveHint();
		}
		else if (delegate != null) {
			delegate.onUserLeaveHint();
		}
	}
}
