/*
 * Hosts the reader's cocos2d-x engine in an Android activity and connects system events to it.
 * onCreate stores the requested book path in static fields, registers three broadcast receivers
 * (back pressed, item purchased, stop reading) and queries a content provider for a logged-in
 * child ID. Only after that does it call the base onCreate, which builds the GL view and renderer
 * through the onCreateView and onCreateRenderer overrides. When the renderer reports a changed
 * surface, any book path delivered later is passed to native code on the GL thread. Purchases go
 * through an InAppLayer created on first use, whose listener callbacks clear the pending SKU.
 */
package com.garlano.kidsbookreader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garlano.commerce.GarlanoInAppManager;
import com.garlano.commerce.InAppLayer;
import com.garlano.commerce.InAppLayerException;
import com.garlano.commerce.InAppLayerImplFactory;
import com.garlano.commerce.InAppLayerListener;
import com.garlano.tts.GarlanoTextToSpeech;
import com.garlano.utils.audio.KBRAudioHelper;
import com.garlano.utils.ble.KBRBleService;
import com.garlano.utils.device.KBRDevice;
import com.garlano.utils.lib.GarlanoUtils;
import com.garlano.utils.web.KBRWebHelper;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class KidsBookReader extends Cocos2dxActivity implements InAppLayerListener, KidsRenderer.KidsRendererListener {
    /* PARAMETERS */
	public static int homeButtonType = 0;
    /**
     * Read by other code only through logEvents.
     */
    public static boolean LOG_EVENTS = false;
    
    /* VARIABLES */
    protected static boolean alreadyInited = false;
    /**
     * Current book path, kept static so a new activity instance in the same process can still read
     * it; set from intents in onCreate and onNewIntent and cleared in onDestroy.
     */
    protected static String BOOK_LOC = null;
    /**
     * Path waiting to be sent to native code; onRendererSurfaceChanged reads it once and then
     * nulls it.
     */
    protected static String UPDATED_BOOK_LOC = null;
    /**
     * Stays null unless the provider query in onCreate succeeds; hasClempadChildID tests exactly
     * that.
     */
    private static String CLEMPAD_CHILD_ID = null;
    
    /**
     * Created after super.onCreate; receives the dialog messages built in showDialog and
     * showEditTextDialog.
     */
    private KidsHandler mKidsHandler;
    /**
     * Holds the single web view from showWebView; null whenever none is shown.
     */
    private LinearLayout mWebViewLayout;
    
    private SurfaceView mCameraDummySurfaceView;
    
    /**
     * Created on the first purchaseInApp call; inAppLayerStarted turns true only in the start
     * callback.
     */
    private InAppLayer mInAppLayer;
    private boolean inAppLayerStarted;
    /**
     * Non-null while a purchase is pending, and while set it makes purchaseInApp ignore new
     * requests.
     */
    private String itemSKUToPurchase;
    
    /**
     * Kept in fields so onDestroy can unregister the same receiver objects.
     */
    private BroadcastReceiver backPressedReceiver;
    private BroadcastReceiver itemPurchasedReceiver;
    private BroadcastReceiver stopReadingReceiver;
    
    /**
     * Weak reference to the view made in onCreateView; every reader checks for null.
     */
    private WeakReference<KidsGLSurfaceView> glView;
    
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
    	KBRDevice.refreshOrientationLock();
    	// BACK_PRESSED is broadcast by KidsGLSurfaceView when the back key may exit.
    	backPressedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				backButtonPressed();
			}
		};
		registerReceiver(backPressedReceiver, new IntentFilter("BACK_PRESSED"));
    	
		// The purchased identifier arrives in the SKU extra and is forwarded to itemWasPurchased.
		itemPurchasedReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String SKU = intent.getStringExtra("SKU");
				itemWasPurchased(SKU);
			}
		};
		registerReceiver(itemPurchasedReceiver, new IntentFilter("ITEM_PURCHASED"));
		
		stopReadingReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				stopReading();
			}
		};
		registerReceiver(stopReadingReceiver, new IntentFilter("stopReadingCurrentBook"));
    	
		// Goes through the overridable bookPathIntentKey, so subclasses can read a different
		// extra.
		String bookPath = getIntent().getStringExtra(KidsBookReader.this.bookPathIntentKey());
		if (bookPath != null) {
			// The static flag is still true on a second onCreate in the same process, so the path
			// is also queued for onRendererSurfaceChanged to hand to native code.
			if (alreadyInited) {
				UPDATED_BOOK_LOC = bookPath;
			}
			BOOK_LOC = bookPath;
		}
		
		// Defaults kept if the lookup fails; backButtonPressed treats childID "0" like having no
		// child.
		boolean clempad = false;
		String childID = "0";
		// Any exception in the provider lookup is swallowed, so the reader still starts, just
		// without a child ID.
		try {
			String uri = "content://it.clementoni.provider.data/configurations";
	        // Up to KitKat the URI string is used without the content scheme.
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) uri = "it.clementoni.provider.data/configurations";
	        Uri CONTENT_URI = Uri.parse(uri);
	        ContentProviderClient pClient = getContentResolver().acquireContentProviderClient("it.clementoni.provider.data");
			Cursor c = pClient.query(CONTENT_URI, new String[] {
	                "value"
	        }, "code = ?", new String [] {
				"logged_kid"
			}, null);
			
			int columnIndex = c.getColumnIndex("value");
             
			if (c != null) {
	            c.moveToFirst();
	            childID = c.getString(columnIndex);
	            clempad = true;
	            c.close();
	        }
	        pClient.release();
			
			// Only a successful query hides the title bar and stores the child ID.
			if (clempad) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
					this.getWindow().getDecorView().setSystemUiVisibility(8);
				}
		        CLEMPAD_CHILD_ID = childID;
			}
		}
		catch (Exception e) { }
		
		// Keeps the screen on and asks for sticky immersive full screen before the base onCreate
		// builds the views.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		                                                 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		                                                 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		                                                 View.SYSTEM_UI_FLAG_FULLSCREEN |
		                                                 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		                                                 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		// Set before super.onCreate, so any later onCreate in this process treats its book path as
		// an update.
		KidsBookReader.alreadyInited = true;
        super.onCreate(savedInstanceState);
        // The handler and helper initializers run after the base onCreate, once the activity's
        // views exist.
        mKidsHandler = new KidsHandler(this);
        
        GarlanoUtils.init(this);
        KBRAudioHelper.init(this);
        KBRWebHelper.init(this);
        KBRBleService.init(this);
        
        addBackButton();
    }
    
    @SuppressLint("NewApi") @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags to the GL view each time focus returns, because Android
        // can clear them while the bars are shown; does nothing if the view has been released.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KidsGLSurfaceView cocosView = glView.get();
            if (cocosView != null)cocosView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		                                                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		                                                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		                                                         View.SYSTEM_UI_FLAG_FULLSCREEN |
		                                                         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		                                                         View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    
    /**
     * Name of the intent extra that holds the book path.
     */
    protected String bookPathIntentKey() {
    	return "bookpath";
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		String bookPath = intent.getStringExtra(bookPathIntentKey());
		// A path from a new intent is always queued as updated, so the next surface change sends
		// it to native code.
		if (bookPath != null) {
			UPDATED_BOOK_LOC = bookPath;
			BOOK_LOC = bookPath;
		}
    }
    
    @Override
    protected void onDestroy() {
    	// Clears the static paths so a later launch starts without them.
    	KidsBookReader.BOOK_LOC = null;
    	UPDATED_BOOK_LOC = null;
    	
    	if (backPressedReceiver != null) {
    		unregisterReceiver(backPressedReceiver);
    	}
    	if (itemPurchasedReceiver != null) {
    		unregisterReceiver(itemPurchasedReceiver);
    	}
    	if (stopReadingReceiver != null) {
    		unregisterReceiver(stopReadingReceiver);
    	}
    	// Removes any web view and purges the text-to-speech instance before the base teardown.
    	removeWebView();
    	GarlanoTextToSpeech.purgeInstanceIfNecessary();
    	super.onDestroy();
    }
    
	@Override
	protected void onPause() {
		GarlanoUtils.OnPause();
		// Stops speech so it does not go on while the activity is paused.
		GarlanoTextToSpeech.ttsStopSpeaking();
		super.onPause();
    }
	
	@Override
	protected void onResume() {
		GarlanoUtils.OnResume();
		super.onResume();
    }
    
    @Override
    protected void onLoadNativeLibraries() {
    	// Loads the native library that backs the native methods declared below.
    	try {
    	    Class.forName("com.qualcomm.QCAR.QCAR");
    	    System.loadLibrary("InteractiveBookReader");
    	} catch (ClassNotFoundException e) {}
    	System.loadLibrary("InteractiveBookReader");
    }
    
    /**
     * Ends reading the same way the hardware back key does.
     */
    protected void stopReading() {
    	simulateBackButtonPressed();
    }
    
    private void simulateBackButtonPressed() {
    	// A full down and up pair is dispatched, so handlers that act on either phase see a
    	// complete press.
    	KeyEvent kdown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		dispatchKeyEvent(kdown);
		KeyEvent kup = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		dispatchKeyEvent(kup);
    }
    
    public static String getBookPath() {
    	return BOOK_LOC;
    }
    
    public static String getClempadChildID() {
    	return CLEMPAD_CHILD_ID;
    }
    
    public static boolean hasClempadChildID() {
    	return (CLEMPAD_CHILD_ID != null);
    }
    
    public static boolean logEvents() {
    	return LOG_EVENTS;
    }
    
    public static String getAndroidExternalStorageAbsolutePath() {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    	
    }
    
    public static int getHomeButtonType() {
    	return KidsBookReader.homeButtonType;
    }
    
    public static boolean isBackgroundTransparent() {
    	return false;
    }
    
    /**
     * Starts whichever activity handles ACTION_VIEW for the URL, using the engine's static
     * activity context.
     */
    public static void openURL(String aURL){
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aURL));
    	KidsBookReader.getContext().startActivity(browserIntent);
    }
    
    /**
     * Backed by the loaded native library; nativeChangeBookPath is called on the GL thread from
     * onRendererSurfaceChanged.
     */
    public static native void nativeEnd();
    public static native void nativeReset();
    public static native void nativeChangeBookPath(String changedPath);
    
    /**
     * Hook for subclasses; adds nothing here.
     */
    protected void addBackButton() {
    	
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Only a weak reference is kept, so getGLSurfaceView and the edit-text methods can see
        // null.
        glView = new WeakReference<KidsGLSurfaceView>(new KidsGLSurfaceView(this));
    	return glView.get();
    }
    
    @Override
    public void init() {
        super.init();
        
        // Runs after super.init because mFrameLayout is built there; adds a visible 1x1 pixel
        // SurfaceView to it.
        setmCameraDummySurfaceView(new SurfaceView(this));
        getmCameraDummySurfaceView().setVisibility(View.VISIBLE);
        getmCameraDummySurfaceView().setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        getmCameraDummySurfaceView().getHolder().setFixedSize(1, 1);
        
        
        mFrameLayout.addView(getmCameraDummySurfaceView());
    }
    
    @Override
    protected Cocos2dxRenderer onCreateRenderer() {
        KidsRenderer renderer = new KidsRenderer();
        // Registering this activity lets surface events reach onRendererSurfaceChanged.
        renderer.setListener(this);
        
        return renderer;
    }
    
    protected void backButtonPressed() {
    	String childID = getClempadChildID();
    	// A child ID counts only when it is non-null and not "0".
    	boolean clempad = (childID != null && !childID.equals("0"));
    	
		// With a child ID the activity is finished on the main looper; otherwise the whole process
		// is killed, native state included.
		if (clempad) {
        	Handler mainHandler = new Handler(this.getMainLooper());
        	mainHandler.post(new Runnable() {
				@Override
				public void run() {
					KidsBookReader.this.finish();
				}
			});
        }
		else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    public KidsGLSurfaceView getGLSurfaceView() {
        return glView.get();
    }
	
	public void showSmaatoInterstitial() {
		
	}
	
	protected void itemWasPurchased(String anInAppIdentifier) {
		// Reached both from the ITEM_PURCHASED broadcast and from the in-app layer callbacks
		// below.
		GarlanoInAppManager.itemWasPurchased(anInAppIdentifier);
	}
	
	public SurfaceView getmCameraDummySurfaceView() {
		return mCameraDummySurfaceView;
	}

	public void setmCameraDummySurfaceView(SurfaceView mCameraDummySurfaceView) {
		this.mCameraDummySurfaceView = mCameraDummySurfaceView;
	}
    
    /**
     * Loads every link in the same web view instead of handing it to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);     
            return true;
        }
    }
    
    /**
     * Builds a new JavaScript-enabled web view, sized width by height, with its top-left corner
     * offset by the margins x and y inside a full-window layout over the content; for example,
     * x=100, y=50, width=300, height=200 gives a 300 by 200 view at 100,50.
     */
    public void showWebView(String url, int x, int y, int width, int height)
    {
    	WebView aView = new WebView(getContext());
    	
    	aView.setWebViewClient(new HelloWebViewClient());
    	aView.setWebChromeClient(new WebChromeClient());
    	aView.getSettings().setJavaScriptEnabled(true);
    	
    	LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(width,height));
    	aParams.setMargins(x, y, 0, 0);
    	
    	// Must run before the reuse check: it nulls mWebViewLayout, so a fresh layout is always
    	// created next.
    	removeWebView();

		mWebViewLayout = mWebViewLayout != null ? mWebViewLayout : new LinearLayout(getContext());
		mWebViewLayout.addView(aView , aParams);
    	addContentView(mWebViewLayout , new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
    	
    	// Turns on hardware acceleration for the window if the new view reports it as off.
    	if(!aView.isHardwareAccelerated()) {
    	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	}

    	aView.loadUrl(url);
    }
    
    public void removeWebView()
    {
    	// Detaches the layout, destroys its first child (the only view showWebView adds) and nulls
    	// the field, so repeat calls do nothing.
    	if (mWebViewLayout != null)
    	{
    		ViewGroup vg = (ViewGroup) (mWebViewLayout.getParent());
        	vg.removeView(mWebViewLayout);
        	
        	WebView kidsWebView = (WebView) mWebViewLayout.getChildAt(0);
        	kidsWebView.destroy();
        	
        	mWebViewLayout = null;
    	}
    }
    
    public void purchaseInApp(String anItemSKU)
    {
    	// If the layer exists but has not started yet, the SKU is only stored and waits for
    	// onInAppLayerSucessfullyStarted.
    	if (itemSKUToPurchase == null) {
    		itemSKUToPurchase = anItemSKU;
    		// The first call creates and initializes the layer; the purchase itself starts in the
    		// start callback.
    		if (!inAppLayerStarted && mInAppLayer == null) {
    			try {
    				mInAppLayer = InAppLayerImplFactory.makeInAppLayer();
    				mInAppLayer.setmInAppLayerListener(this);
    				mInAppLayer.initInAppPurchasing(this);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		else if (inAppLayerStarted) {
    			try {
    				mInAppLayer.startPurchaseProcessForItem(itemSKUToPurchase);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
	@Override
	public void onInAppLayerSucessfullyStarted() {
		inAppLayerStarted = true;
		try {
			// Starts the purchase that purchaseInApp stored while the layer was starting.
			mInAppLayer.startPurchaseProcessForItem(itemSKUToPurchase);
		} catch (InAppLayerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInAppLayerFailedToStart() {
		
	}

	@Override
	public void onInAppLayerItemsAllLoaded() {
		
	}

	@Override
	public void onInAppLayerItemsStatusChanged() {
		
	}

	@Override
	public void itemWasPurchasedWithSKU(String SKU) {
		// Reports the stored SKU rather than the argument, then clears it so a new purchase can
		// begin.
		itemWasPurchased(itemSKUToPurchase);
		itemSKUToPurchase = null;
	}
	
	@Override
	public void itemCurrentlyBeingPurchasedWasAlreadyBought() {
		itemWasPurchased(itemSKUToPurchase);
		itemSKUToPurchase = null;
	}
	
	@Override
	public void itemPurchaseWentWrong() {
		// Clearing without reporting lets the next purchaseInApp call go ahead.
		itemSKUToPurchase = null;
	}

	@Override
	public void itemPurchaseWasCancelled() {
		itemSKUToPurchase = null;
	}
	
	@Override
	public void showDialog(String pTitle, String pMessage)
    {
        // Packs the title and message into a Cocos2dxHandler dialog message for mKidsHandler; the
        // edit-box request below follows the same pattern.
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_DIALOG;
        msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
        mKidsHandler.sendMessage(msg);
    }
    
    @Override
    public void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength)
    {
        Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
        mKidsHandler.sendMessage(msg);
    }
	
	@Override
	public void onRendererSurfaceCreated() {
		// nothing to do here
	}
	
	@Override
	public void onRendererSurfaceChanged() {
		// Sends a queued path once: the field is copied and nulled here, and the native call runs
		// on the GL thread. For example, onNewIntent with path P queues P, the next surface change
		// sends P, and later changes send nothing.
		if (KidsBookReader.UPDATED_BOOK_LOC != null) {
			final String bookLoc = KidsBookReader.UPDATED_BOOK_LOC;
			KidsBookReader.UPDATED_BOOK_LOC = null;
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeChangeBookPath(bookLoc);	
				}
			});
		}
	}
	
	public void hideEditText() {
		// Both edit-text methods do nothing once the GL view has been released.
		if (glView.get() != null) {
			glView.get().hideEditText();
		}
	}
	
	public void showEditText() {
		if (glView.get() != null) {
			glView.get().showEditText();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The in-app layer gets the first claim on a result; only results it does not handle go to
        // the BLE service and the base activity.
        if (mInAppLayer != null && mInAppLayer.handleActivityResult(requestCode, resultCode, data)) {
            ;
        } else {
            KBRBleService.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
