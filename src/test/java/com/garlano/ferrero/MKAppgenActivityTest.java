/*
 * Drives MKAppgenActivity the way a host app would. A plain Activity calls StartActivity with a
 * book path, an image save path, two flags and two Host delegates, and the Intent it starts is
 * then used to build MKAppgenActivity. The test checks that the static getters reflect those
 * arguments and that each static call reaches the matching delegate; two Host instances keep the
 * creator's and the contents' calls apart.
 */
package com.garlano.ferrero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.kidsbookreader.KidsBookReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MKAppgenActivityTest {

	/** The MagicKinder app's side: what its delegates heard. */
	static class Host implements MKAppgenActivity.MKCreatorCallbackInterface, MKAppgenActivity.MKContentsCallbackInterface {
		/**
		 * Each delegate call appends one string; the record and listen entries note whether the
		 * context passed in is the MKAppgenActivity itself.
		 */
		final List<String> heard = new ArrayList<>();
		@Override public void openSharingPopup(String path) { heard.add("share " + path); }
		@Override public void addRemoveToFavourites() { heard.add("favourites"); }
		@Override public void openAvatarRecordView(Context ctx) { heard.add("record " + (ctx instanceof MKAppgenActivity)); }
		@Override public void openAvatarListenView(Context ctx) { heard.add("listen " + (ctx instanceof MKAppgenActivity)); }
		@Override public void openPostRoll(MKAppgenActivity activity, MKAppgenActivity.MKContentType type) { heard.add("postroll"); }
		@Override public void onStart(MKAppgenActivity activity) { heard.add("start"); }
		@Override public void onUserLeaveHint() { heard.add("leave"); }
	}

	@Test
	public void magicKinderAppOpensTheReaderAndHearsItsCalls() throws Exception {
		Host creator = new Host();
		Host contents = new Host();
		Activity magicKinder = Robolectric.buildActivity(Activity.class).setup().get();
		// The two true arguments are expected back as shouldShowFavouriteButton and
		// isCurrentDrawingFavourite.
		MKAppgenActivity.StartActivity(magicKinder, "/books/mk", "/drawings/saved", true, true, creator, contents);
		// StartActivity only asks the host to start an activity; building the controller from that
		// exact Intent carries the paths and flags into MKAppgenActivity.
		Intent started = shadowOf(magicKinder).getNextStartedActivity();
		ActivityController<MKAppgenActivity> controller = Robolectric.buildActivity(MKAppgenActivity.class, started).setup();
		MKAppgenActivity activity = controller.get();
		// Cleared after setup so engine calls made during startup don't satisfy the awaits below.
		EngineShadows.clear();

		assertEquals("/books/mk", KidsBookReader.getBookPath());
		assertEquals("/drawings/saved", MKAppgenActivity.getImageSavePath());
		assertTrue(MKAppgenActivity.shouldShowFavouriteButton());
		assertTrue(MKAppgenActivity.isCurrentDrawingFavourite());
		assertTrue(MKAppgenActivity.insideMagickKinderApp());

		MKAppgenActivity.openSharingPopup("/drawings/saved/1.png");
		MKAppgenActivity.addRemoveToFavourites();
		MKAppgenActivity.openAvatarRecordView();
		MKAppgenActivity.openAvatarListenView();
		MKAppgenActivity.openPostRoll();
		// userLeaving drives onUserLeaveHint, which the contents delegate hears as leave, after
		// the start it heard during setup.
		controller.userLeaving();
		// Delegate calls may arrive after the static calls return, so the test waits for all five
		// contents entries before comparing both lists.
		TestSupport.waitFor(() -> contents.heard.size() == 5);
		assertEquals(Arrays.asList("share /drawings/saved/1.png", "favourites"), creator.heard);
		assertEquals(Arrays.asList("start", "leave", "record true", "listen true", "postroll"), contents.heard);

		// These two story calls go to the engine, not to either delegate.
		MKAppgenActivity.openStoryWithAudioPath("/story/audio.mp3");
		MKAppgenActivity.openStoryWithRecordPath("/story/voice.m4a");
		EngineShadows.await("nativeOpenStoryWithAudioPath /story/audio.mp3 [GL]");
		EngineShadows.await("nativeOpenStoryWithRecordPath /story/voice.m4a [GL]");

		// The back key is sent to the GL view, not the activity, and must still finish the
		// activity and end the engine.
		activity.getGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor(activity::isFinishing);
		EngineShadows.await("nativeEnd [GL]");
	}
}
