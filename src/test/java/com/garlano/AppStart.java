/*
 * Launches the activity that the manifest declares as launcher, resolved through the package
 * manager rather than named, and checks that it comes up as a KidsBookReader that is not
 * finishing. Before the launch, the cross-selling remote URL is pointed at a local
 * CrossSellingServer, so the app's pings can be awaited and printed. The server is stopped in
 * finally even when an assertion fails. The activity's view tree is printed along with the pings
 * for inspection.
 */
package com.garlano;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.kidsbookreader.KidsBookReader;

import crosssellingserver.CrossSellingServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher activity, as Android starts it, with the cross-selling server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void launcherActivityComesUp() throws Exception {
		CrossSellingServer server = new CrossSellingServer(0);
		// Set before the activity is built, so the app's cross-selling requests go to this server.
		AGCrossSelling2Utils.AGCS2_REMOTE_URL = server.url();
		try {
			PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Takes the first matching launcher activity; if none matches, get(0) throws here.
			ResolveInfo found = packageManager.queryIntentActivities(launcher, 0).get(0);
			Class<? extends Activity> activityClass = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, launcher.putExtra("bookpath", "/sdcard/books/sample")).setup().get();
			// Waits for two pings within 10000 ms, then idles the main looper once more so that
			// posted work runs before anything is printed.
			server.awaitPings(2, 10000);
			TestSupport.waitFor(() -> true);

			System.out.println("== KidsBookReader started ==");
			System.out.println("activity:  " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (resumed)"));
			System.out.println("book path: " + KidsBookReader.getBookPath());
			System.out.println("views:");
			printViews(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
			System.out.println("cross-selling server " + server.url() + " got:");
			for (Map<String, String> ping : server.pings()) System.out.println("  ping " + ping.get("p") + " " + ping);
			assertTrue(activity instanceof KidsBookReader && !activity.isFinishing());
		} finally {
			server.stop();
		}
	}

	/**
	 * Prints one line for the view, with its size and " (hidden)" when it is not visible, and then
	 * recurses into each child with two more spaces of indent.
	 */
	private static void printViews(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
