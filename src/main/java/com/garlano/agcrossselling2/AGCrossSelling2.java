/*
 * Boots the cross-selling SDK on its own background looper and gives the rest of the library a way
 * to run work there. start records the orientation and context. On the first call it spins up a
 * HandlerThread, then registers the dependencies and configures and starts a manager, all on that
 * thread; later calls only start the existing manager again. onConfigurationChanged turns
 * orientation changes into a local broadcast. Both post helpers wrap each task so an exception is
 * logged instead of escaping the looper. The looper and manager are static shared state, so start
 * must run before anything is posted.
 */
package com.garlano.agcrossselling2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garlano.agcrossselling2.action.AGCrossSelling2ActionManagerImp;
import com.garlano.agcrossselling2.action.AGCrossSelling2DialogDisplayerImp;
import com.garlano.agcrossselling2.action.AGCrossSelling2URLProcessorImp;
import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrixImp;
import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;
import com.garlano.agcrossselling2.depedencylookup.AGCrossSelling2DependencyRegistry;
import com.garlano.agcrossselling2.developerinfo.AGCrossSelling2DeveloperInfo;
import com.garlano.agcrossselling2.gcm.AGCrossSelling2GCMManagerImp;
import com.garlano.agcrossselling2.server.AGCrossSelling2RemoteConnectionImp;
import com.garlano.agcrossselling2.server.AGCrossSelling2ServerBridge;
import com.garlano.agcrossselling2.state.AGCrossSelling2State;
import com.garlano.agcrossselling2.userinfo.AGCrossSelling2UserInfoImp;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;

public class AGCrossSelling2
{
	public static final int		AGCS2_VERSION_INT		= 1040300;
	public static final String	AGCS2_VERSION_TEXT		= "4.3.0";

	public static boolean	AGCS2_DEBUG					= false;

	/**
	 * Store identifiers; getValue widens the stored int to a Long because the manager's setOst
	 * takes a Long.
	 */
	public enum AGCrossSelling2Store
	{
		AGCS2_GOOGLE_STORE(21);

		private int value;
		private AGCrossSelling2Store(int value)
		{
			this.value = value;
		}

		public Long getValue()
		{
			return (long) value;
		}
	}

	/**
	 * Last orientation seen; onConfigurationChanged compares against it so that only real changes
	 * produce a broadcast.
	 */
	private static int		deviceOrientation;
	/**
	 * Assigned on the AGCS2 thread inside the first start's runnable. The else-branch of start
	 * relies on that runnable having run first, which posting both to the same looper in order
	 * ensures.
	 */
	private static AGCrossSelling2Manager	manager;

	/**
	 * Null until the first start, and start uses it to tell a first call from a repeat.
	 */
	private static Looper	agcsLooper;
	public static void setAgcsLooper(Looper agcsLooperP) {
		agcsLooper = agcsLooperP;
	}

	public static void start(final long appKeyLong, final boolean shouldRegisterForPushNotifications,
							 final AGCrossSelling2Store store, Context context, final String GCMSenderID)
	{
		// Seeds the baseline so the first configuration change is compared against the orientation
		// at start-up.
		deviceOrientation = context.getResources().getConfiguration().orientation;

		// Stored before any posted work runs, since the orientation broadcast reads the context
		// back from this singleton.
		AGCrossSelling2ContextManager.getSingletonObject().setContext(context);

		// Thread creation and manager setup happen only here; nothing in this class quits the
		// thread, so its looper keeps serving every later post.
		if (agcsLooper == null) {
			HandlerThread agcs = new HandlerThread("AGCS2");
			// The thread must be started before getLooper, which waits until the thread has
			// prepared its looper.
			agcs.start();
			setAgcsLooper(agcs.getLooper());

			// Dependencies are built on the AGCS2 thread, so the manager and everything it reads
			// from the registry are created there.
			postSafeRunnableInAGCS2Queue(new Runnable() {
				@Override
				public void run() {
					manager = AGCrossSelling2.setupDependenciesAndCreateManager();

					// These values are set before manager.start because start sends the first
					// ping, and every ping reads appId and ost.
					manager.setOst(store.getValue());
					manager.setAppId(appKeyLong);
					manager.setGCMSenderId(GCMSenderID);
					manager.setShouldRegisterForPushNotifications(shouldRegisterForPushNotifications);
					manager.start();
				}
			});
		}
		else {
			// On a repeat call no reconfiguration happens, so new arguments to start are ignored
			// and only another ping round is triggered.
			postSafeRunnableInAGCS2Queue(new Runnable() {
				@Override public void run() {
					manager.start();
				}
			});
		}
	}

	public static void onConfigurationChanged(Configuration newConfig)
	{
		// A configuration change that keeps the same orientation posts nothing.
		if( deviceOrientation != newConfig.orientation )
		{
			deviceOrientation = newConfig.orientation;
			postSafeRunnableInAGCS2Queue(new Runnable() {
				@Override
				public void run() {
					// post notification
					Context currentContext = AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();
					LocalBroadcastManager.getInstance(currentContext).
							sendBroadcast(new Intent(AGCrossSelling2Utils.AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME));
				}
			});
		}
	}

	/**
	 * Order matters where one object takes another in its constructor: the attributes matrix comes
	 * before the state, and the remote connection before the server bridge. The manager is created
	 * last because its constructor reads its dependencies from the registry.
	 */
	private static AGCrossSelling2Manager setupDependenciesAndCreateManager() {
		AGCrossSelling2DependencyRegistry.register( new AGCrossSelling2DialogDisplayerImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_DIALOG_DISPLAYER );
		AGCrossSelling2DependencyRegistry.register( new AGCrossSelling2URLProcessorImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_URL_PROCESSOR );
		AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2UserInfoImp(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_USER_INFO );
		AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2DeveloperInfo(), AGCrossSelling2DependencyRegistry.AGCS2_DEP_DEVELOPER_INFO );

		AGCrossSelling2AttributesMatrixImp agCrossSelling2AttributesMatrixImp = new AGCrossSelling2AttributesMatrixImp();
		AGCrossSelling2DependencyRegistry.register(agCrossSelling2AttributesMatrixImp, AGCrossSelling2DependencyRegistry.AGCS2_ATTRIBUTES_MATRIX );
		AGCrossSelling2DependencyRegistry.register( new AGCrossSelling2State(agCrossSelling2AttributesMatrixImp), AGCrossSelling2DependencyRegistry.AGCS2_DEP_STATE );

		AGCrossSelling2RemoteConnectionImp agCrossSelling2RemoteConnectionImp = new AGCrossSelling2RemoteConnectionImp();
		AGCrossSelling2DependencyRegistry.register( agCrossSelling2RemoteConnectionImp, AGCrossSelling2DependencyRegistry.AGCS2_DEP_REG_REMOTE_CONNECTION );

		AGCrossSelling2ServerBridge agCrossSelling2ServerBridge = new AGCrossSelling2ServerBridge(agCrossSelling2RemoteConnectionImp);
		AGCrossSelling2DependencyRegistry.register(agCrossSelling2ServerBridge, AGCrossSelling2DependencyRegistry.AGCS2_SERVER_BRIDGE );
		AGCrossSelling2ActionManagerImp agCrossSelling2ActionManagerImp = new AGCrossSelling2ActionManagerImp();
		AGCrossSelling2DependencyRegistry.register(agCrossSelling2ActionManagerImp, AGCrossSelling2DependencyRegistry.AGCS2_ACTION_MANAGER);
		AGCrossSelling2DependencyRegistry.register(new AGCrossSelling2GCMManagerImp(), AGCrossSelling2DependencyRegistry.AGCS2_GCM_MANAGER);

		AGCrossSelling2Manager manager = new AGCrossSelling2Manager();
		// The manager becomes the action manager's delegate so that finished actions come back to
		// it as tracking pings.
		agCrossSelling2ActionManagerImp.setDelegate(manager);

		return manager;
	}

	/**
	 * A new Handler per call is harmless because every one targets the same looper queue, so tasks
	 * still run one at a time in posting order.
	 */
	public static void postSafeRunnableInAGCS2Queue(Runnable r) {
		new Handler(agcsLooper).post(getSafeRunnableFromRunnable(r));
	}

	public static void postSafeRunnableAfterDelayInAGCS2Queue(Runnable r, long delayInMillis) {
		new Handler(agcsLooper).postDelayed(getSafeRunnableFromRunnable(r), delayInMillis);
	}

	private static Runnable getSafeRunnableFromRunnable(final Runnable r) {
		return new Runnable() {
			@Override
			public void run() {
				// Catches Exception only, so an Error thrown by a task is not caught here.
				try { r.run(); } catch (Exception e) {
					AGCrossSelling2Logger.log("Internal exception :" + e.getMessage());
					AGCrossSelling2Logger.logException(e);
				}
			}
		};
	}
}
