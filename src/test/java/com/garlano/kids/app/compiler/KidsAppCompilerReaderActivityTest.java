/*
 * Checks the Smaato interstitial and target-settings handling of KidsAppCompilerReaderActivity.
 * Before each test, a local CrossSellingServer replaces the cross-selling remote URL and the
 * Robolectric log is cleared. Ad events are then read back as the messages logged under the SOMA
 * tag, and the server's pings show whether the cross-selling side was contacted.
 */
package com.garlano.kids.app.compiler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.utils.TargetSettingsUtils;
import com.garlano.utils.marketing.GarlanoMarketingManager;
import com.smaato.soma.interstitial.Interstitial;

import crosssellingserver.CrossSellingServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KidsAppCompilerReaderActivityTest {

	private CrossSellingServer server;

	@Before
	public void setUp() throws Exception {
		server = new CrossSellingServer(0);
		AGCrossSelling2Utils.AGCS2_REMOTE_URL = server.url();
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the SOMA log messages in logged order, so one show cycle appears as onReadyToShow
	 * followed by onWillShow.
	 */
	private static List<String> adEvents() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SOMA")) events.add(item.msg);
		return events;
	}

	@Test
	public void interstitialIsSetFromTheManifestShownOnRequestAndReloadedEachInterval() {
		ActivityController<KidsAppCompilerReaderActivity> controller = Robolectric.buildActivity(KidsAppCompilerReaderActivity.class).setup();
		// The interstitial is a private field, read by reflection to check the adspace and
		// publisher ids it was configured with.
		Interstitial interstitial = ReflectionHelpers.getField(controller.get(), "interstitial");
		assertEquals(130001234L, interstitial.getAdSettings().getAdspaceId());
		assertEquals(1100004321L, interstitial.getAdSettings().getPublisherId());

		GarlanoMarketingManager.showSmaatoInterstitial();
		// Idling the main looper runs the posted show, giving exactly one ready-and-show pair.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onReadyToShow", "onWillShow"), adEvents());

		// Sixty seconds of looper time bring one more ready-and-show pair, the reload on the
		// interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(List.of("onReadyToShow", "onWillShow", "onReadyToShow", "onWillShow"), adEvents());

		// no more ads once the activity is gone
		controller.pause().stop().destroy();
		// After destroy, the same sixty seconds add nothing, so the count stays at four.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(4, adEvents().size());
	}

	@Test
	public void targetSettingsRules() throws Exception {
		// This bundle replaces the application's manifest metadata before the activity is built:
		// an interval of 0, a sender id with a leading s, and no cross-selling app id.
		Bundle metaData = new Bundle();
		metaData.putInt("smaato_interstitial_interval", 0);
		metaData.putString("gcm_sender_id", "s42");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;

		KidsAppCompilerReaderActivity activity = Robolectric.buildActivity(KidsAppCompilerReaderActivity.class).setup().get();
		// An interval of 0 is stored as -1, the sender id loses its leading s, the missing app id
		// reads -1, and Smaato stays inactive.
		assertEquals(-1, TargetSettingsUtils.SMAATO_INTERSTITIAL_INTERVAL);
		assertEquals("42", TargetSettingsUtils.GCM_SENDER_ID);
		assertEquals(-1, TargetSettingsUtils.AGCS_APP_ID);
		assertFalse(TargetSettingsUtils.SMAATO_ACTIVE);

		// With Smaato inactive, a direct show request and a minute of looper time produce no ad
		// events and no request to the cross-selling server.
		activity.showSmaatoInterstitial();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(adEvents().isEmpty());
		assertTrue(server.pings().isEmpty());
	}
}
