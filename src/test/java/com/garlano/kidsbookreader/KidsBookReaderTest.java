/*
 * Exercises KidsBookReader and the GarlanoUtils and KBRWebHelper entry points the engine calls
 * into, under Robolectric. Each test launches the reader with its own book path after setUp has
 * emptied the EngineShadows record and Robolectric's list of killed processes. tearDown resets the
 * static Clempad child id so one test's provider result doesn't leak into the next. Outcomes are
 * read from awaited engine calls, the application's broadcasts as searched by lastBroadcast,
 * started activities, toasts, dialogs and views found in the window.
 */
package com.garlano.kidsbookreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.debug.test.TestBookInSDCardActivity;
import com.garlano.utils.lib.GarlanoUtils;
import com.garlano.utils.web.KBRWebHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KidsBookReaderTest {

	/** The Clempad launcher's provider: the logged kid's id. */
	public static class ClempadProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has one value column and gets a row with 42 only when the first selection
			// argument is logged_kid; any other key yields an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
			if ("logged_kid".equals(selectionArgs[0])) cursor.addRow(new Object[] {"42"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Before
	public void setUp() {
		EngineShadows.clear();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		// CLEMPAD_CHILD_ID is static, so a value read in one test would still be set when the next
		// test's reader starts.
		ReflectionHelpers.setStaticField(KidsBookReader.class, "CLEMPAD_CHILD_ID", null);
	}

	private ActivityController<KidsBookReader> launch(String bookPath) {
		Intent intent = new Intent().putExtra("bookpath", bookPath);
		// setup() runs create, start and resume, so the returned controller holds a reader already
		// showing its GL view.
		return Robolectric.buildActivity(KidsBookReader.class, intent).setup();
	}

	@Test
	public void readerOpensOnTheBookAndHandsANewPathToTheEngine() throws Exception {
		ActivityController<KidsBookReader> controller = launch("/books/first");
		KidsBookReader reader = controller.get();
		assertEquals("/books/first", KidsBookReader.getBookPath());
		// Once the reader has started, GarlanoUtils hands back the reader and its GL view through
		// its weak references.
		assertSame(reader.getGLSurfaceView(), GarlanoUtils.getGlViewWeakReference().get());
		assertSame(reader, GarlanoUtils.getCocosActivityWeakReference().get());
		// The camera dummy surface view has a parent, so it was added to the layout.
		assertNotNull(reader.getmCameraDummySurfaceView().getParent());
		// With no Clempad provider registered there is no child id.
		assertFalse(KidsBookReader.hasClempadChildID());

		// newIntent updates the static book path at once, but the engine hears of it only on the
		// next surface change, hence the explicit onRendererSurfaceChanged before the await.
		controller.newIntent(new Intent().putExtra("bookpath", "/books/second"));
		assertEquals("/books/second", KidsBookReader.getBookPath());
		reader.onRendererSurfaceChanged();
		EngineShadows.await("nativeChangeBookPath /books/second [GL]");
	}

	@Test
	public void clempadChildIsReadAndStoppingTheBookFinishesTheReader() throws Exception {
		ProviderInfo info = new ProviderInfo();
		// Registering the provider under this authority lets the reader find it at startup, and
		// its logged_kid row gives the child id 42.
		info.authority = "it.clementoni.provider.data";
		Robolectric.buildContentProvider(ClempadProvider.class).create(info);

		KidsBookReader reader = launch("/books/clempad").get();
		assertEquals("42", KidsBookReader.getClempadChildID());

		// Outside a book, stopping finishes the reader without killing the process, unlike the
		// back key in the next test.
		GarlanoUtils.stopReadingCurrentBook();
		TestSupport.waitFor(reader::isFinishing);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyOnTheGLViewBroadcastsBackPressedAndEndsTheApp() throws Exception {
		KidsBookReader reader = launch("/books/back").get();
		// onKeyDown returns true to report the back key handled; the test then waits for the
		// process to be killed and checks for the BACK_PRESSED broadcast.
		assertTrue(reader.getGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(hasBroadcast("BACK_PRESSED"));
	}

	@Test
	public void enteringABookAndGoingBackToThePresentationLayer() throws Exception {
		KidsBookReader reader = launch("/books/layer").get();
		KidsGLSurfaceView view = reader.getGLSurfaceView();
		// A single down event at 1,1 is reused for every touch check.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

		// Starting a book makes the view capture and accept touches, hands the path and language
		// to the engine, and turns off the renderer's transparent background.
		GarlanoUtils.startReadingBookWithBookPath("/books/layer/book1", "pt", new String[0], new String[0]);
		assertTrue(view.captureTouchEvents());
		assertTrue(view.onTouchEvent(touch));
		EngineShadows.await("nativeStartReadingBookWithPath /books/layer/book1 pt [GL]");
		TestSupport.waitFor(() -> !KidsRenderer.bTransparentBackground);

		// inside a book the engine's stop (a back key through the reader) goes back to the presentation layer
		GarlanoUtils.stopReadingCurrentBook();
		// Touch capture ends asynchronously, so the test waits for it before the onTouchEvent
		// check.
		TestSupport.waitFor(() -> !view.captureTouchEvents());
		assertFalse(view.onTouchEvent(touch));
		EngineShadows.await("nativeDisplayPresentationLayerWithPath presentationlayer [GL]");
		TestSupport.waitFor(() -> KidsRenderer.bTransparentBackground);
		// Going back to the presentation layer neither broadcasts BACK_PRESSED, kills the process,
		// nor finishes the reader.
		assertFalse(hasBroadcast("BACK_PRESSED"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(reader.isFinishing());

		// a paused view takes no touches
		GarlanoUtils.startReadingBookWithBookPath("/books/layer/book2", "en", new String[0], new String[0]);
		// A book has just started, which turns capture on, yet the paused view still refuses the
		// touch.
		view.onPause();
		assertFalse(view.onTouchEvent(touch));
	}

	@Test
	public void movingToAPageIsBroadcastWithItsGuid() throws Exception {
		launch("/books/page");
		GarlanoUtils.didMoveToBookPageWithGUID("page-7");
		TestSupport.waitFor(() -> hasBroadcast("didMoveToPage"));
		// lastBroadcast scans from the newest, so this is the most recent didMoveToPage broadcast.
		Intent broadcast = lastBroadcast("didMoveToPage");
		assertEquals("page-7", broadcast.getStringExtra(GarlanoUtils.BROADCAST_DID_MOVE_TO_PAGE_GUID_KEY));
	}

	/**
	 * Native graphics mode is used so Bitmap.compress writes real PNG bytes into shot.png.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotIsSavedAndSharedAndAMissingOneIsReported() throws Exception {
		KidsBookReader reader = launch("/books/shot").get();
		File png = new File(reader.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 4 by 4 ARGB bitmap compressed at quality 100 is enough for a small image file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		GarlanoUtils.saveImagePathToPhotoLibrary(png.getAbsolutePath());
		assertEquals("The screenshot was saved to the photo library", ShadowToast.getTextOfLatestToast());
		String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertTrue(saved.startsWith("content://media/"));

		// Sharing wraps an ACTION_SEND intent of type image/png, with a stream extra, inside a
		// chooser.
		GarlanoUtils.shareScreenImageByEmail(png.getAbsolutePath());
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A path to a file that doesn't exist gives the error toast.
		GarlanoUtils.shareScreenImageByEmail(new File(reader.getFilesDir(), "missing.png").getAbsolutePath());
		assertEquals("Image file doenst exist or can't be accessed", ShadowToast.getTextOfLatestToast());

		// a file the photo library doesn't take: its error, and nothing to share
		File notAnImage = new File(reader.getFilesDir(), "notes.png");
		try (FileOutputStream out = new FileOutputStream(notAnImage)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		GarlanoUtils.shareScreenImageByEmail(notAnImage.getAbsolutePath());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error "));
		// getNextStartedActivity removes each intent it returns, so null here means nothing was
		// started after the earlier chooser was taken.
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	@Test
	public void fontsPathsBundleAndUrls() throws Exception {
		KidsBookReader reader = launch("/books/misc").get();
		// loadFont takes a name, a font path and a size; nothing is asserted beyond the call
		// completing.
		GarlanoUtils.loadFont("Marker", "/fonts/marker.ttf", 12);
		assertEquals("com.garlano.books.android", GarlanoUtils.getBundleID());
		// The sound writing path ends with Music.
		assertTrue(GarlanoUtils.getSoundExternalWritingPath().endsWith("Music"));

		KidsBookReader.openURL("http://example.org/book");
		Intent view = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/book", view.getDataString());
	}

	@Test
	public void engineDialogsAreShown() throws Exception {
		KidsBookReader reader = launch("/books/dialog").get();
		// The dialog appears asynchronously, so the test waits for it before checking that it
		// shows the message.
		reader.showDialog("Title", "Message");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());

		// The second dialog is detected by identity: the latest dialog must differ from the first
		// before its title is read.
		reader.showEditTextDialog("Name", "Ana", 0, 0, 0, 20);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void webViewIsPlacedLoadingTheUrlAndRemoved() throws Exception {
		KidsBookReader reader = launch("/books/web").get();
		// The web view is requested at left 10, top 20, width 300 and height 200; the test checks
		// the first three as LinearLayout margins and width.
		KBRWebHelper.showWebView("http://example.org/page", 10, 20, 300, 200);
		WebView[] shown = new WebView[1];
		// The one-element array lets the lambda hand the found WebView out of the wait.
		TestSupport.waitFor(() -> (shown[0] = TestSupport.findView(reader.getWindow().getDecorView(), WebView.class)) != null);
		assertEquals("http://example.org/page", shadowOf(shown[0]).getLastLoadedUrl());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shown[0].getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(300, params.width);

		KBRWebHelper.removeWebView();
		TestSupport.waitFor(() -> TestSupport.findView(reader.getWindow().getDecorView(), WebView.class) == null);
	}

	@Test
	public void debugLauncherOpensTheSdCardBook() {
		// The debug launcher starts the reader on /mnt/sdcard and finishes itself during its own
		// setup.
		TestBookInSDCardActivity launcher = Robolectric.buildActivity(TestBookInSDCardActivity.class).setup().get();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(KidsBookReader.class.getName(), started.getComponent().getClassName());
		assertEquals("/mnt/sdcard", started.getStringExtra("bookpath"));
		assertTrue(launcher.isFinishing());
	}

	private static boolean hasBroadcast(String action) {
		return lastBroadcast(action) != null;
	}

	private static Intent lastBroadcast(String action) {
		// Robolectric keeps every broadcast sent through the application; walking from the end
		// returns the newest match, or null when none has the action.
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction())) return intents.get(i);
		}
		return null;
	}
}
