/*
 * Robolectric tests of the cross-selling client against a local CrossSellingServer, whose URL
 * replaces the remote one before each test. startApp imitates a new process by clearing two static
 * fields of AGCrossSelling2 and building the reader activity again. The app's files stay in place
 * between starts within a test, so tests can check what the client keeps and what it sends again
 * later. Tests pick the server's recorded pings by their "p" parameter, click dialogs through
 * Robolectric shadows, and advance the shadow clock for timed messages. They also read the state,
 * actions and pending-request files through FileUtils.
 */
package com.garlano.agcrossselling2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.garlano.TestSupport;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.garlano.kids.app.compiler.KidsAppCompilerReaderActivity;

import com.google.gson.Gson;

import crosssellingserver.CrossSellingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AGCrossSelling2Test {

	private CrossSellingServer server;
	/**
	 * Captured when the test instance is created, so tearDown can restore the default locale that
	 * some tests change.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		server = new CrossSellingServer(0);
		// AGCS2_REMOTE_URL is static, so it is set again for each test's new server before any
		// start.
		AGCrossSelling2Utils.AGCS2_REMOTE_URL = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
		Locale.setDefault(locale);
	}

	static {
		// as on Android, a URL's content is its stream (the desktop JDK would make PNGs into AWT image sources)
		try {
			// The factory can be set only once per JVM, and a second attempt throws an Error. That
			// Error is swallowed, because a handler is already in place by then.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySetByAnotherSandbox) {
		}
	}

	/** The app starts as a new process would: a new manager, what it kept in its files. */
	private static ActivityController<KidsAppCompilerReaderActivity> startApp() {
		// Clears the static manager and looper so the next start does not reuse them, while the
		// app's stored files are left as they were.
		ReflectionHelpers.setStaticField(AGCrossSelling2.class, "manager", null);
		ReflectionHelpers.setStaticField(AGCrossSelling2.class, "agcsLooper", null);
		return Robolectric.buildActivity(KidsAppCompilerReaderActivity.class).setup();
	}

	/**
	 * Polls up to 500 times, idling the main looper and sleeping 20 ms between tries. Once at
	 * least count pings of that type have arrived, it returns all of them, so a caller can check
	 * that exactly one exists by comparing the size.
	 */
	private List<Map<String, String>> pingsOfType(String type, int count) throws Exception {
		for (int tries = 0; tries < 500; tries++) {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> ping : server.pings()) if (type.equals(ping.get("p"))) found.add(ping);
			if (found.size() >= count) return found;
			TestSupport.waitFor(() -> true);
			Thread.sleep(20);
		}
		throw new AssertionError("no " + count + " " + type + " pings in " + server.pings());
	}

	@Test
	public void firstStartThenSessionThenUpdatePings() throws Exception {
		startApp();
		Map<String, String> initial = pingsOfType("pi", 1).get(0);
		// The first-start ping must carry exactly these parameter keys, and its "i" is still
		// empty; later pings carry "1" once the stored state has "i":1.
		assertEquals(new HashSet<>(Arrays.asList("a", "ai", "at", "c", "dm", "dp", "dt", "g", "i", "k", "l", "lc", "oi", "ot", "ou", "p", "q", "s", "to", "ts", "u")), initial.keySet());
		assertEquals("", initial.get("i"));
		assertEquals("1001", initial.get("a"));
		assertEquals("1040300", initial.get("k"));
		assertEquals("21", initial.get("s"));

		// the push token, once the server has given the device its IDID
		Map<String, String> token = pingsOfType("pk", 1).get(0);
		assertEquals("com.garlano.books.android:123456789012", token.get("tk"));
		assertEquals("1", token.get("i"));
		String state = FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_STATE_FILENAME);
		assertTrue(state, state.contains("\"i\":1"));

		// Second start on the same files: a session ping with the stored ID, whose "dm" is the hex
		// hashCode of the first ping's "dm" value.
		startApp();
		Map<String, String> session = pingsOfType("ps", 1).get(0);
		assertEquals("1", session.get("i"));
		assertEquals(Integer.toHexString(initial.get("dm").hashCode()), session.get("dm"));

		// With a new locale, the third start sends an update ping carrying "pt_BR", and the push
		// token is not sent again: exactly one "pk" ping in all.
		Locale.setDefault(new Locale("pt", "BR"));
		startApp();
		Map<String, String> update = pingsOfType("pu", 1).get(0);
		assertEquals("pt_BR", update.get("lc"));
		assertEquals(1, pingsOfType("pk", 1).size());
	}

	/**
	 * Button types are given as numbers or as a name, and the dialog is expected to list the
	 * buttons as Rate, Buy, Later, No rather than in b1 to b4 order.
	 */
	private static final String SYSTEM_MESSAGE = "{\"id\":5,\"type\":1,\"trigger_type\":\"AGCrossSelling2TriggerTypeBegin\",\"title\":\"New book\",\"message\":\"Try it\","
			+ "\"buttons\":{\"b1\":{\"type\":3,\"id\":\"buy\",\"txt\":\"Buy\",\"action\":\"example.org/buy\"},\"b2\":{\"type\":0,\"id\":\"no\",\"txt\":\"No\"},"
			+ "\"b3\":{\"type\":\"AGCrossSelling2ActionSystemButtonTypeReminder\",\"id\":\"later\",\"txt\":\"Later\"},\"b4\":{\"type\":1,\"id\":\"rate\",\"txt\":\"Rate\"}}}";

	/**
	 * Waits until the latest alert dialog exists and is not previous; passing null accepts any
	 * dialog.
	 */
	private static AlertDialog awaitNewDialog(AlertDialog previous) throws Exception {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (CharSequence item : shadowOf(dialog).getItems()) items.add(item.toString());
		return items;
	}

	@Test
	public void systemMessageButtonsAreChosenAndTracked() throws Exception {
		server.setCampaign(SYSTEM_MESSAGE);
		startApp();
		AlertDialog dialog = awaitNewDialog(null);
		assertEquals(Arrays.asList("Rate", "Buy", "Later", "No"), items(dialog));

		// Item 2 is "Later", the reminder. Its tap becomes a "pt" ping with button id, message id
		// and message type, after which the pending-request file drains to "[]".
		shadowOf(dialog).clickOnItem(2);
		Map<String, String> later = pingsOfType("pt", 1).get(0);
		assertEquals("later", later.get("mb"));
		assertEquals("5", later.get("m"));
		assertEquals("1", later.get("mt"));
		TestSupport.waitFor(() -> "[]".equals(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME)));

		// kept for the next start, where the reminder is left out
		server.setCampaign(null);
		// With the campaign cleared, the second dialog can only come from what the client kept in
		// its files, and the reminder button is left out.
		Activity activity = startApp().get();
		AlertDialog again = awaitNewDialog(dialog);
		assertEquals(Arrays.asList("Rate", "Buy", "No"), items(again));
		shadowOf(again).clickOnItem(1);
		assertEquals("buy", pingsOfType("pt", 2).get(1).get("mb"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.org/buy", opened.getDataString());
		assertEquals("[]", FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME));
	}

	@Test
	public void delayAndRepeatMessageIsRescheduledUntilItsRepeatsAreDone() throws Exception {
		// Trigger type 3 with delay_t 30, repeat_t 60 and repeat_n 1 is expected to show nothing
		// at start. It should show after 30 s of clock, then once more 60 s later, and after that
		// the actions file is empty.
		server.setCampaign("{\"id\":6,\"type\":1,\"trigger_type\":3,\"delay_t\":30,\"repeat_t\":60,\"repeat_n\":1,\"title\":\"Club\",\"message\":\"Join\","
				+ "\"buttons\":{\"b1\":{\"type\":3,\"id\":\"join\",\"txt\":\"Join\",\"action\":\"http://example.org/club\"}}}");
		startApp();
		// Waiting for the token ping lets startup settle before checking that no dialog has
		// appeared yet.
		pingsOfType("pk", 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog first = null;
		for (int shown = 0; shown < 2; shown++) {
			// Round 0 advances 30 s for the delay and round 1 advances 60 s for the repeat. Each
			// round checks that message 6 is still kept in the actions file while its dialog
			// shows.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(shown == 0 ? 30 : 60));
			first = awaitNewDialog(first);
			assertTrue(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME).contains("\"id\":6"));
			// Clicks the only button, so the count of "pt" pings reaches shown + 1.
			shadowOf(first).clickOnItem(0);
			pingsOfType("pt", shown + 1);
		}
		TestSupport.waitFor(() -> "[]".equals(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME)));
	}

	/**
	 * Writes a blank PNG of the given size to the activity's files and returns its file: URI, so
	 * image messages load without the network through the content handler set above.
	 */
	private static String image(Activity activity, String name, int width, int height) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.toURI().toString();
	}

	private static String imageMessage(int id, String trigger, String portrait, String landscape) {
		return "{\"id\":" + id + ",\"type\":5,\"trigger_type\":" + trigger + ",\"portrait_url\":\"" + portrait + "\",\"landscape_url\":\"" + landscape + "\","
				+ "\"action_url\":\"example.org/app\",\"action_button_identifier\":\"open\",\"dismiss_button_identifier\":\"close\"}";
	}

	/**
	 * A dialog counts only when it is showing and its ImageView's drawable has the expected
	 * intrinsic width, which tells the 4-wide portrait image from the 8-wide landscape one.
	 */
	private static Dialog awaitImageDialog(Dialog previous, int imageWidth) throws Exception {
		TestSupport.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || dialog == previous || !dialog.isShowing()) return false;
			ImageView view = TestSupport.findView(dialog.getWindow().getDecorView(), ImageView.class);
			return view != null && view.getDrawable().getIntrinsicWidth() == imageWidth;
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageMessageFollowsOrientationOpensItsUrlOrIsDismissed() throws Exception {
		// A plain activity that is built only to get the files directory for the two images.
		Activity files = Robolectric.buildActivity(Activity.class).get();
		String portrait = image(files, "portrait.img", 4, 8);
		String landscape = image(files, "landscape.img", 8, 4);
		server.setCampaign(imageMessage(7, "1", portrait, landscape));
		ActivityController<KidsAppCompilerReaderActivity> controller = startApp();
		Dialog dialog = awaitImageDialog(null, 4);

		// After the turn to landscape, the latest dialog must show the 8-wide image; null as
		// previous also accepts the same dialog object.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		awaitImageDialog(null, 8);

		TestSupport.findView(dialog.getWindow().getDecorView(), ImageView.class).performClick();
		Map<String, String> click = pingsOfType("pt", 1).get(0);
		assertEquals(Arrays.asList("5", "7", "open"), Arrays.asList(click.get("mt"), click.get("m"), click.get("mb")));
		assertEquals("http://example.org/app", shadowOf(controller.get()).getNextStartedActivity().getDataString());

		// a finished image doesn't come back when the screen turns again
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Three rounds of idling the main looper and then waiting for a runnable posted to the
		// AGCS2 queue. This lets work passed back and forth between the two threads settle before
		// the check that the dialog stayed closed.
		for (int hops = 0; hops < 3; hops++) {
			TestSupport.waitFor(() -> true);
			CountDownLatch queued = new CountDownLatch(1);
			AGCrossSelling2.postSafeRunnableInAGCS2Queue(queued::countDown);
			queued.await(10, TimeUnit.SECONDS);
		}
		TestSupport.waitFor(() -> true);
		assertFalse(dialog.isShowing());

		// shown now and repeated no more: done with its one showing
		server.setCampaign(imageMessage(8, "3,\"delay_t\":0,\"repeat_t\":60,\"repeat_n\":0", portrait, landscape));
		startApp();
		Dialog second = awaitImageDialog(dialog, 4);
		// Cancelling the dialog counts as the dismiss button "close", giving the second "pt" ping.
		second.cancel();
		assertEquals("close", pingsOfType("pt", 2).get(1).get("mb"));
		TestSupport.waitFor(() -> "[]".equals(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME)));
	}

	@Test
	public void unreachableServerKeepsThePingForLater() throws Exception {
		// The port is kept so that a new server can listen at the URL the client already has.
		int port = server.port();
		server.stop();
		startApp();
		// Waits until the bridge is idle with exactly one URL left unsent, and then checks that
		// the same URL was saved to the pending-request file.
		TestSupport.waitFor(() -> {
			AGCrossSelling2ServerBridge bridge = (AGCrossSelling2ServerBridge) AGCrossSelling2DependencyRegistry.get(AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE);
			return bridge.getCurrentURLBeingProcessed() == null && bridge.getUnprocessedURLs().size() == 1;
		});
		String[] pending = new Gson().fromJson(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME), String[].class);
		assertEquals(1, pending.length);
		String savedUrl = pending[0];
		assertEquals("pi", Uri.parse(savedUrl).getQueryParameter("p"));

		// back with the server, and another locale so that the new ping is not the same request
		server = new CrossSellingServer(port);
		Locale.setDefault(Locale.FRANCE);
		startApp();
		// The saved ping goes out first with its original locale, followed by the new start's ping
		// with fr_FR, and the pending file then drains to "[]".
		List<Map<String, String>> initials = pingsOfType("pi", 2);
		assertEquals(Uri.parse(savedUrl).getQueryParameter("lc"), initials.get(0).get("lc"));
		assertEquals("fr_FR", initials.get(1).get("lc"));
		TestSupport.waitFor(() -> "[]".equals(FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_REMOTE_REQUESTS_FILENAME)));
	}

	@Test
	public void refusedAnswerResendsTheLastPingOnce() throws Exception {
		startApp();
		pingsOfType("pk", 1);
		// Extra idling and a pause let the startup traffic finish, so that "before" is a stable
		// count.
		TestSupport.waitFor(() -> true);
		Thread.sleep(200);
		List<Map<String, String>> before = server.pings();
		AGCrossSelling2Manager manager = ReflectionHelpers.getStaticField(AGCrossSelling2.class, "manager");
		HashMap<String, Object> refused = new HashMap<>();
		refused.put("success", "false");
		// Both refusals are delivered in one runnable on the client's own queue. The test expects
		// exactly one resend, with the same "p" type as the last ping before it.
		AGCrossSelling2.postSafeRunnableInAGCS2Queue(() -> {
			manager.receivedResponseFromServer(refused);
			manager.receivedResponseFromServer(refused);
		});
		List<Map<String, String>> after = server.awaitPings(before.size() + 1, 10000);
		// The pause gives a second resend time to arrive, so the count check would catch it.
		Thread.sleep(300);
		assertEquals(before.size() + 1, server.pings().size());
		assertEquals(before.get(before.size() - 1).get("p"), after.get(after.size() - 1).get("p"));
	}
}
