/*
 * A static bridge between the Android activity, the GL view and the native book engine. init must
 * run first: it stores the context, content resolver, a reusable toast and weak references to the
 * activity and view, starts camera setup, and creates the message handler. Calls coming from
 * native or GL threads post handler messages, and the handler's thread then sends the broadcasts
 * or changes the view. Entering or leaving a book changes view state at once, runs the native
 * switch on the GL thread, and finishes with a message that sets the background. Screenshots are
 * inserted into the photo library and can be shared through an email chooser.
 */
package com.garlano.utils.lib;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.kidsbookreader.KidsGLSurfaceView;
import com.garlano.kidsbookreader.KidsRenderer;
import com.garlano.utils.camera.GarlanoCameraUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxTypefaces;

public class GarlanoUtils {
	private static String TAG = "GarlanoUtils";
    /**
     * Taken from Cocos2dxActivity.getContext() rather than from the argument to init; it is used
     * for files, broadcasts, fonts and starting activities.
     */
    private static Context mContext;

    private static GarlanoHandler mHandler;
    private static ContentResolver cResolver = null;
	/**
	 * One toast reused for every message; each use replaces its text before showing it.
	 */
	private static Toast messageToast = null;
	private static int screenOrientation = -1;
	
	private static WeakReference<KidsGLSurfaceView> glViewWeakReference = null;
	private static WeakReference<Cocos2dxActivity> cocosActivityWeakReference = null;
	
	public static final String BROADCAST_STOP_READING_CURRENT_BOOK_ACTION = "stopReadingCurrentBook";
	public static final String BROADCAST_DID_MOVE_TO_PAGE_ACTION = "didMoveToPage";
	public static final String BROADCAST_DID_MOVE_TO_PAGE_GUID_KEY = "pageGuid";
	
	@SuppressLint("ShowToast")
	public static void init(KidsBookReader pContext) {
		cResolver   = pContext.getContentResolver();
		messageToast = Toast.makeText(pContext, "The screenshot was saved to the photo library", Toast.LENGTH_LONG);
        mContext = Cocos2dxActivity.getContext();
        cocosActivityWeakReference = new WeakReference<Cocos2dxActivity>(pContext);
        glViewWeakReference = new WeakReference<KidsGLSurfaceView>(pContext.getGLSurfaceView());
        screenOrientation = getScreenOrientation(pContext.getWindowManager().getDefaultDisplay());
        
        GarlanoCameraUtils.init(pContext);
        
        if (mHandler == null) {
            mHandler = new GarlanoHandler();
        }
	}
	
	/**
	 * Touch capture, the exit block and the edit text change at once on the caller's thread, while
	 * the native switch runs on the GL thread. If the view has been collected, nothing happens at
	 * all, and no completion message is sent.
	 */
	public static void startReadingBookWithBookPath(final String newBookPath, final String langCode, 
			final String[] sampleKeys, final String[] sampleValues) {
		KidsGLSurfaceView cocos2dxGLSurfaceView = GarlanoUtils.getGlViewWeakReference().get();
		if (cocos2dxGLSurfaceView != null) {
			cocos2dxGLSurfaceView.setCaptureTouchEvents(true);
            cocos2dxGLSurfaceView.setCanExitApp(false);
            cocos2dxGLSurfaceView.showEditText();
			cocos2dxGLSurfaceView.queueEvent(new Runnable() {
				public void run() {
					Log.i(TAG, "Calling native changebookpath");
					
					nativeStartReadingBookWithPath(newBookPath, langCode, sampleKeys, sampleValues);
					
					// Posted only after the native call returns, so the background switches to
					// black once the book has actually loaded.
					Message msg = new Message();
	                msg.what = GarlanoHandler.APPGEN_HANDLER_CHANGE_TO_BOOK_COMPLETE;
	                GarlanoUtils.mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Mirrors startReadingBookWithBookPath: it releases touch capture, allows exit, hides the edit
	 * text, and on the GL thread loads the layer at the fixed path "presentationlayer".
	 */
	public static void resetToPresentationLayer() {
		KidsGLSurfaceView cocos2dxGLSurfaceView = GarlanoUtils.getGlViewWeakReference().get();
		if (cocos2dxGLSurfaceView != null) {
			cocos2dxGLSurfaceView.setCaptureTouchEvents(false);
            cocos2dxGLSurfaceView.setCanExitApp(true);
            cocos2dxGLSurfaceView.hideEditText();
			cocos2dxGLSurfaceView.queueEvent(new Runnable() {
				public void run() {
					GarlanoUtils.nativeDisplayPresentationLayerWithPath("presentationlayer");
					
					Message msg = new Message();
	                msg.what = GarlanoHandler.APPGEN_HANDLER_CHANGE_FROM_BOOK_COMPLETE;
	                GarlanoUtils.mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Example: false gives a transparent view and sets the renderer's transparency flag to true.
	 * The flag is set even when the view has been collected.
	 */
	public static void onBookPathChangeIsComplete(boolean enteredInTheBook) {
        KidsGLSurfaceView cocos2dxGLSurfaceView = GarlanoUtils.getGlViewWeakReference().get();
		if (cocos2dxGLSurfaceView != null) {
			if (enteredInTheBook) {
				cocos2dxGLSurfaceView.setBackgroundColor(Color.BLACK);
			} else {
				cocos2dxGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
        KidsRenderer.bTransparentBackground = !enteredInTheBook;
	}
	
	/**
	 * Returns null when the app's external music directory is unavailable, for example when
	 * external storage is not mounted.
	 */
	public static String getSoundExternalWritingPath() {
		File soundExternalWritingPath = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
	    if (soundExternalWritingPath != null) {
	    	return soundExternalWritingPath.getAbsolutePath();
	    }
	    
	    return null;
	}
	
	public static WeakReference<Cocos2dxActivity> getCocosActivityWeakReference() {
		return cocosActivityWeakReference;
	}
	
	/**
	 * The finally block shows the toast on both success and failure; the success text is set again
	 * because the shared toast may still hold an earlier error.
	 */
	public static void saveImagePathToPhotoLibrary(String imagePathString) {
		try {
			Log.i(TAG, "saving image (saveImagePathToPhotoLibrary)");
			saveToPhotoLibraryFromImagePath(imagePathString);
			messageToast.setText("The screenshot was saved to the photo library");
		} catch (Exception e) {
			messageToast.setText("Unknown error: " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			Log.i(TAG, "Finished!");
			messageToast.show();
		}
	}
	
	/**
	 * The image is first copied into the photo library, and the URI string that comes back is
	 * attached as the stream. A failed copy shows the error and returns before any chooser opens.
	 */
	public static void shareScreenImageByEmail(String imagePathString) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this screenshot");

		File imagePath = new File(imagePathString);
		if (imagePath.exists() && imagePath.canRead()) {
			String savedPath;
			try {
				savedPath = saveToPhotoLibraryFromImagePath(imagePathString);
			} catch (Exception e) {
				e.printStackTrace();
				messageToast.setText("Error " + e.getLocalizedMessage());
				messageToast.show();
				return;
			}
	
			Uri screenshotUri = Uri.parse(savedPath);
	
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
			emailIntent.setType("image/png");
			mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
		} else {
			messageToast.setText("Image file doenst exist or can't be accessed");
			messageToast.show();
		}
	}

	/**
	 * insertImage reports failure by returning null; that is turned into a FileNotFoundException
	 * so callers only need to handle one failure path.
	 */
	private static String saveToPhotoLibraryFromImagePath(String imagePathString) throws FileNotFoundException {
		String savedPath;
		try {
			savedPath = MediaStore.Images.Media.insertImage(cResolver, imagePathString, "teste", "teste");
			if (savedPath == null) throw new FileNotFoundException("The photo library didn't take " + imagePathString);
			new GarlanoSingleMediaScanner(mContext, savedPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		return savedPath;
	}
	
	/**
	 * Compares the display's width and height at init time: 800x1280 gives portrait, 1280x800
	 * gives landscape, and equal sides give square.
	 */
	private static int getScreenOrientation(Display display) {
	    int orientation;
	    // square display
	    if (display.getWidth() == display.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else { 
	        if (display.getWidth() < display.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        } else {
	            orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	     
	    return orientation;                     
	}
	
	/**
	 * Can be called from any thread; the broadcast itself is sent from the handler's thread,
	 * carrying the GUID under BROADCAST_DID_MOVE_TO_PAGE_GUID_KEY.
	 */
	public static void didMoveToBookPageWithGUID(String screenGuid) {
        Message msg = new Message();
        msg.what = GarlanoHandler.APPGEN_HANDLER_DID_MOVE_TO_PAGE;
        msg.obj = screenGuid;
        GarlanoUtils.mHandler.sendMessage(msg);
	}
	
	public static void didMoveToBookPageWithGUIDInUIThread(String screenGuid) {
		Intent didMoveToPageIntent = new Intent(BROADCAST_DID_MOVE_TO_PAGE_ACTION);
		didMoveToPageIntent.putExtra(BROADCAST_DID_MOVE_TO_PAGE_GUID_KEY, screenGuid);
        mContext.sendBroadcast(didMoveToPageIntent);
	}
	
	/**
	 * Posts a message so that the stop broadcast is sent from the handler's thread, not from the
	 * caller's.
	 */
	public static void stopReadingCurrentBook() {
		Message msg = new Message();
        msg.what = GarlanoHandler.APPGEN_HANDLER_STOP_READING_CURRENT_BOOK;
        GarlanoUtils.mHandler.sendMessage(msg);
	}
	 
	public static void stopReadingCurrentBookInUIThread() {
        Intent stopReadingCurrentBookIntent = new Intent(BROADCAST_STOP_READING_CURRENT_BOOK_ACTION);
        mContext.sendBroadcast(stopReadingCurrentBookIntent);
	}
	    
	public static WeakReference<KidsGLSurfaceView> getGlViewWeakReference() {
		return glViewWeakReference;
	}

	public static void setGlViewWeakReference(WeakReference<KidsGLSurfaceView> glViewWeakReference) {
		GarlanoUtils.glViewWeakReference = glViewWeakReference;
	}
	
	private static void sendBroadcastWithName(String name) {
        mContext.sendBroadcast(new Intent(name));
	}
	
	/**
	 * Registers the font file with the Cocos2d-x typeface cache under fontName.
	 */
	public static void loadFont(String fontName, String fontFullPath, float fontSize) {
		Cocos2dxTypefaces.preloadFromFile(mContext, fontFullPath, fontName);
	}
	
	/**
	 * Returns the application's package name.
	 */
	public static String getBundleID() {
		return mContext.getApplicationContext().getPackageName();
	}
	
	/**
	 * Releases the camera and quits its worker thread. The capturer count is kept so OnResume can
	 * restart capture.
	 */
	public static void OnPause() {
		GarlanoCameraUtils.ProcessAppOnPause();
	}
	
	public static void OnResume() {
		GarlanoCameraUtils.ProcessAppOnResume();
	}
	
	private static native void nativeDisplayPresentationLayerWithPath(String presentationLayerPath);
	private static native void nativeStartReadingBookWithPath(String bookPath, String langCode, String[] sampleKeys, String[] sampleValues);
}
