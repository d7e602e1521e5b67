package com.garlano.agcrossselling2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.garlano.TestSupport;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.garlano.kids.app.compiler.KidsAppCompilerReaderActivity;

import crosssellingserver.CrossSellingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AGCrossSelling2Test {

	private CrossSellingServer server;
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		server = new CrossSellingServer(0);
		AGCrossSelling2Utils.AGCS2_REMOTE_URL = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
		Locale.setDefault(locale);
	}

	/** The app starts as a new process would: a new manager, what it kept in its files. */
	private static KidsAppCompilerReaderActivity startApp() {
		ReflectionHelpers.setStaticField(AGCrossSelling2.class, "manager", null);
		return Robolectric.buildActivity(KidsAppCompilerReaderActivity.class).setup().get();
	}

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

		startApp();
		Map<String, String> session = pingsOfType("ps", 1).get(0);
		assertEquals("1", session.get("i"));
		assertEquals(Integer.toHexString(initial.get("dm").hashCode()), session.get("dm"));

		Locale.setDefault(new Locale("pt", "BR"));
		startApp();
		Map<String, String> update = pingsOfType("pu", 1).get(0);
		assertEquals("pt_BR", update.get("lc"));
		assertEquals(1, pingsOfType("pk", 1).size());
	}
}
