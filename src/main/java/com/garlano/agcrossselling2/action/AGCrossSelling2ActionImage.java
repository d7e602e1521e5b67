/*
 * Shows one image, fetched from a URL chosen by the current screen orientation, in a borderless
 * dialog that fills 90% of the screen. execute() registers a local broadcast receiver for
 * orientation changes and then calls showImage, which downloads the image on the calling thread
 * and builds the dialog on the main thread. An orientation broadcast hides the dialog and runs
 * showImage again, which reuses the same dialog with the image for the new orientation. A tap on
 * the image opens the action URL and dismisses the dialog, while a cancel (back or outside touch)
 * dismisses it. Both paths unregister the receiver, clear the dialog reference, count the run and
 * tell the delegate which identifier ended it.
 */
package com.garlano.agcrossselling2.action;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.AbstractMap;

/**
 * Action that shows an image, loaded from a URL chosen by screen
 * orientation, in a dialog.
 *
 */
public class AGCrossSelling2ActionImage extends AGCrossSelling2Action {

    /**
     * Weak, so the action does not keep a closed dialog alive; null means no dialog is showing.
     */
    private WeakReference<Dialog> visibleDialogReference = null;
    /**
     * Kept so the receiver can be unregistered when the image finishes.
     */
    private BroadcastReceiver orientationReceiver;
    private AGCrossSelling2URLProcessor urlProcessor;

	/**
	 * Either URL may stay null when the settings lack it; imageForScreenOrientation falls back to
	 * the other.
	 */
	private String portraitImageURL, landscapeImageURL;
    private String actionClickedIdentifier, dismissClickedIdentifier;
    private String actionURL;

	private AGCrossSelling2ActionImage(AbstractMap<String, Object> settings, AGCrossSelling2ActionDelegate delegate) {
        super(settings);

        // The URL processor is looked up once, when the action is built, and is used later for
        // taps.
        urlProcessor = (AGCrossSelling2URLProcessor) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_URL_PROCESSOR);


        type = AGCrossSelling2ActionType.AGCrossSelling2ActionTypeImage;

        this.delegate = delegate;

        String portraitImageURL = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_IMAGES_PORTRAIT_URL);
        if (portraitImageURL != null) this.portraitImageURL = portraitImageURL;

        String landscapeImageURL = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_IMAGES_LANDSCAPE_URL);
        if (landscapeImageURL != null) this.landscapeImageURL = landscapeImageURL;

        String actionClickedIdentifier = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_IMAGES_ACTION_BUTTON_IDENTIFIER);
        if (actionClickedIdentifier != null) this.actionClickedIdentifier = actionClickedIdentifier;

        String dismissClickedIdentifier = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_IMAGES_DISMISS_BUTTON_IDENTIFIER);
        if (dismissClickedIdentifier != null) this.dismissClickedIdentifier = dismissClickedIdentifier;

        String actionURL = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_IMAGES_ACTION_URL);
        if (actionURL != null) this.actionURL = actionURL;
    }

    public static AGCrossSelling2ActionImage imageActionWithSettingsAndDelegate(AbstractMap<String, Object> settings, AGCrossSelling2ActionDelegate delegate)
	{
		AGCrossSelling2ActionImage action = new AGCrossSelling2ActionImage(settings, delegate);
		
		return action;
	}

	private void registerForOrientationChanges() {
        // The receiver only posts onOrientationChanged to the AGCS2 queue, so image loading never
        // runs in the broadcast callback.
        LocalBroadcastManager.getInstance(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext()).registerReceiver(orientationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
                    @Override
                    public void run() {
                        onOrientationChanged();
                    }
                });
            }
        }, new IntentFilter(AGCrossSelling2Utils.AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME));
    }

    @Override
    public void execute() {
        super.execute();

        // Registering before showImage means a rotation during the download still leads to a
        // re-show.
        registerForOrientationChanges();
		showImage();
    }

	private void onOrientationChanged()
	{
		// No dialog has been shown yet or the action has already finished, so there is nothing to
		// redraw.
		if(visibleDialogReference == null) return;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Dialog currentlyVisibleDialog = visibleDialogReference.get();
				if (currentlyVisibleDialog != null)
				{
					// hide() keeps the dialog object, so the showImage call that follows can reuse
					// it instead of creating a second one.
					currentlyVisibleDialog.hide();
				}
				AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
					@Override
					public void run() {
						showImage();
					}
				});
			}
		});

	}

	/**
	 * The download runs on the caller's thread, the AGCS2 queue. A missing URL or a failed
	 * download returns without showing anything or calling the delegate, so the action stays
	 * marked as executing.
	 */
	private void showImage()
	{
		String imageName = imageForScreenOrientation();

        if (imageName == null || imageName.equals("")) return;

		final Drawable imageDrawable = LoadImageFromWebOperations(imageName);
		if (imageDrawable ==  null) return;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			    try {
                    Point screenSize = getScreenSizeWithOrientation();
                    // The content is 90% of each side, for example 1080x1920 gives 972x1728.
                    screenSize.x = (int) (0.9 * screenSize.x);
                    screenSize.y = (int) (0.9 * screenSize.y);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    Context appContext = AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();

                    RelativeLayout rootLayout = new RelativeLayout(appContext);
                    rootLayout.setLayoutParams(lp);

                    Dialog existingDialog = null;

                    // Reusing the dialog that is still referenced keeps one dialog per action
                    // across rotations.
                    if (visibleDialogReference != null && visibleDialogReference.get() != null) existingDialog = visibleDialogReference.get();

                    Dialog dialogToShow;
                    if (existingDialog != null) dialogToShow = existingDialog;
                    else dialogToShow = new Dialog(appContext);

                    // The reference is set before the dialog is shown, so a rotation broadcast
                    // that arrives meanwhile finds it.
                    visibleDialogReference = new WeakReference<Dialog>(dialogToShow);

                    final Dialog dialog = dialogToShow;

                    ImageView actionImageView = new ImageView(appContext);
                    rootLayout.addView(actionImageView);
                    actionImageView.setImageDrawable(imageDrawable);
                    actionImageView.setBackgroundColor(Color.TRANSPARENT);
                    actionImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    actionImageView.setClickable(true);
                    actionImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
								@Override
								public void run() {
									didClickOnImage(dialog);
								}
							});
                        }
                    });

                    // Android requires the window feature to be requested before content is set,
                    // so only a new dialog gets it.
                    if(existingDialog == null) dialogToShow.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialogToShow.setContentView(rootLayout, new ViewGroup.LayoutParams(screenSize.x, screenSize.y));
                    dialogToShow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Add listener to the dialog on cancel
                    dialogToShow.setCancelable(true);
                    // Back presses and outside touches cancel the dialog, which leads to
                    // didDismissImage.
                    dialogToShow.setCanceledOnTouchOutside(true);
                    dialogToShow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
								@Override
								public void run() {
									didDismissImage();
								}
							});
                        }
                    });

                    dialogToShow.show();
                } catch (Exception e) {
                    AGCrossSelling2Logger.logException(e);
                }
			}
		});
	}

    /**
     * A failure while opening the URL is logged and the dialog still closes. dismiss() does not
     * fire the cancel listener, so didDismissImage does not also run and the run is counted once.
     */
    private void didClickOnImage(Dialog imageDialog)
    {
    	try {
			if (actionURL != null && !actionURL.equals("")){
				urlProcessor.openURL(actionURL);
			}
		} catch (Exception e) {
			AGCrossSelling2Logger.logException(e);
		}

    	imageDialog.dismiss();
        // A finished image neither follows the orientation nor comes back with it
        LocalBroadcastManager.getInstance(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext()).unregisterReceiver(orientationReceiver);
        // Cleared before finishing so a late orientation broadcast returns early in
        // onOrientationChanged.
        visibleDialogReference = null;
        finishedExecuting();
        delegate.actionfinishedWithButtonIdentifier(this, actionClickedIdentifier);
    }

    /**
     * Runs after the system has already cancelled the dialog, so only the cleanup remains.
     */
    private void didDismissImage()
    {
        LocalBroadcastManager.getInstance(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext()).unregisterReceiver(orientationReceiver);
        visibleDialogReference = null;
        finishedExecuting();
        delegate.actionfinishedWithButtonIdentifier(this, dismissClickedIdentifier);
    }

    /**
     * Any error, such as a bad URL or a network failure, yields null, which makes showImage
     * return. The finally block closes the stream on every path.
     */
    private Drawable LoadImageFromWebOperations(String url) {
		InputStream is = null;

		try {

			is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");

			is.close();
			return d;
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		} finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prefers the URL for the current orientation and falls back to the other one; it returns null
	 * only when both are absent.
	 */
	private String imageForScreenOrientation()
	{
		boolean isPortrait = isScreenInPortraitMode();

		if (isPortrait) return portraitImageURL != null ? portraitImageURL : landscapeImageURL;
		else return landscapeImageURL != null ? landscapeImageURL : portraitImageURL;
	}

	/**
	 * Height must strictly exceed width, so a square 1080x1080 screen counts as landscape.
	 */
	private boolean isScreenInPortraitMode() {
		Point screenSize = getScreenSizeWithOrientation();
		int width = screenSize.x;
		int height = screenSize.y;
		boolean isPortrait = false;
		if (height > width) {
			isPortrait = true;
		}
		return isPortrait;
	}

	/**
	 * The size reflects the current rotation, so width and height swap when the device turns.
	 * Newer platforms use getSize and older ones fall back to the deprecated getWidth and
	 * getHeight.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Point getScreenSizeWithOrientation(){
    	WindowManager windowManager = (WindowManager)AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) display.getSize(size);
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        
        return size;
    }

}
