/*
 * Exercises the in-app purchase layer under Robolectric, with a KidsBookReader activity started in
 * setUp and EngineShadows cleared first, so each test begins with an empty record of engine calls.
 * Store answers and product details are seeded on IabHelper before a purchase or a price load.
 * Results are read back through GarlanoInAppManager, the KBR.INAPP shared preferences, an awaited
 * engine call, or a RecordingListener that logs each listener callback as a short string in
 * arrival order.
 */
package com.garlano.commerce;

import static org.junit.Assert.*;

import android.content.Intent;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.kidsbookreader.KidsBookReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarlanoInAppManagerTest {

	private KidsBookReader reader;

	/** Records what the layer tells its listener. */
	static class RecordingListener implements InAppLayerListener {
		/**
		 * Callbacks append here in the order they arrive, with the SKU added for purchases, so a
		 * test can compare the whole sequence with one assertEquals.
		 */
		final List<String> heard = new ArrayList<>();
		@Override public void itemWasPurchasedWithSKU(String sku) { heard.add("purchased " + sku); }
		@Override public void itemPurchaseWasCancelled() { heard.add("cancelled"); }
		@Override public void itemPurchaseWentWrong() { heard.add("wrong"); }
		@Override public void itemCurrentlyBeingPurchasedWasAlreadyBought() { heard.add("alreadyBought"); }
		@Override public void onInAppLayerItemsStatusChanged() { heard.add("statusChanged"); }
		@Override public void onInAppLayerItemsAllLoaded() { heard.add("allLoaded"); }
		@Override public void onInAppLayerSucessfullyStarted() { heard.add("started"); }
		@Override public void onInAppLayerFailedToStart() { heard.add("failedToStart"); }
	}

	@Before
	public void setUp() {
		EngineShadows.clear();
		// setup() runs create, start and resume, so the reader is live before any purchase call;
		// the tests read its shared preferences and broadcast through it.
		reader = Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/shop")).setup().get();
	}

	@Test
	public void unpaidPurchaseRecordsNothingAndAPaidOneIsRecorded() throws Exception {
		// No store answer is seeded for sku.unpaid, so the purchase must leave no record and make
		// no engine call.
		GarlanoInAppManager.purchaseInApp("sku.unpaid");
		TestSupport.waitFor(() -> true);
		assertFalse(GarlanoInAppManager.wasItemAlreadyPurchased("sku.unpaid"));
		assertTrue(EngineShadows.calls().isEmpty());

		// Seeding an OK answer makes the store report success for this SKU; the purchase is then
		// expected in three places: the manager's query, a true flag under the SKU in KBR.INAPP,
		// and an itemWasPurchasedNative engine call.
		IabHelper.setStoreAnswerForTest("sku.paid", IabHelper.BILLING_RESPONSE_RESULT_OK);
		GarlanoInAppManager.purchaseInApp("sku.paid");
		// The purchase finishes asynchronously, so the test waits on the manager's query before
		// reading the preference.
		TestSupport.waitFor(() -> GarlanoInAppManager.wasItemAlreadyPurchased("sku.paid"));
		assertTrue(reader.getSharedPreferences("KBR.INAPP", 0).getBoolean("sku.paid", false));
		EngineShadows.await("itemWasPurchasedNative sku.paid [GL]");
	}

	@Test
	public void alreadyOwnedAndBroadcastItemsCountAsBought() throws Exception {
		// An already-owned answer from the store must count as a purchase too.
		IabHelper.setStoreAnswerForTest("sku.owned", IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		GarlanoInAppManager.purchaseInApp("sku.owned");
		TestSupport.waitFor(() -> GarlanoInAppManager.wasItemAlreadyPurchased("sku.owned"));

		// A purchase can also arrive as an ITEM_PURCHASED broadcast carrying the SKU extra;
		// sku.gift never goes through the store, so its status comes only from this broadcast.
		reader.sendBroadcast(new Intent("ITEM_PURCHASED").putExtra("SKU", "sku.gift"));
		TestSupport.waitFor(() -> GarlanoInAppManager.wasItemAlreadyPurchased("sku.gift"));
		EngineShadows.await("itemWasPurchasedNative sku.gift [GL]");
	}

	@Test
	public void pricesLoadWithEachItemsStatus() throws Exception {
		// One inapp and one subs product are registered; sku.unknown is left out so the load meets
		// a SKU the store does not list.
		IabHelper.addProductForTest(new SkuDetails("inapp", "sku.listed", "1,99", "A book", "Book"));
		IabHelper.addProductForTest(new SkuDetails("subs", "sku.monthly", "4,99", "All books", "Club"));
		// Marking the subscription as already owned makes it load as BOUGHT with a purchase date.
		IabHelper.setStoreAnswerForTest("sku.monthly", IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		RecordingListener listener = new RecordingListener();
		// The listener is set before initInAppPurchasing so the started callback is heard, and
		// prices are requested only after that callback.
		InAppLayer layer = InAppLayerImplFactory.makeInAppLayer();
		layer.setmInAppLayerListener(listener);
		layer.initInAppPurchasing(reader);
		TestSupport.waitFor(() -> listener.heard.contains("started"));

		// The item list keeps the request order: index 0 is sku.unknown, 1 is sku.listed, 2 is
		// sku.monthly.
		layer.loadPricesForItemsWithSKUs(Arrays.asList("sku.unknown", "sku.listed", "sku.monthly"));
		TestSupport.waitFor(() -> listener.heard.contains("statusChanged"));
		// Every requested SKU gets an entry, even one the store doesn't list, which is marked
		// UNAVAILABE.
		assertTrue(layer.mWereItemsLoaded);
		assertEquals(3, layer.mItemList.size());
		assertEquals(InAppLayerItemStatus.UNAVAILABE, layer.mItemList.get(0).itemStatus);
		assertEquals(InAppLayerItemStatus.AVAILABLE_TO_BUY, layer.mItemList.get(1).itemStatus);
		assertEquals("1,99", layer.mItemList.get(1).priceHumanReadable);
		// The subscription is the same object in both lists, so a status change made through one
		// list is seen through the other.
		InAppLayerSubscription subscription = layer.mSubscriptionsList.get(0);
		assertSame(subscription, layer.mItemList.get(2));
		assertEquals(InAppLayerItemStatus.BOUGHT, subscription.itemStatus);
		assertEquals(InAppLayerItem.InAppItemType.SUBSCRIPTION, subscription.type);
		assertNotNull(subscription.purchaseDate);
	}

	@Test
	public void purchaseOutcomesReachTheRightListenerCalls() {
		RecordingListener listener = new RecordingListener();
		// Built directly, without initialization, so results can be fed to onIabPurchaseFinished
		// one at a time and only their mapping to listener calls is tested.
		InAppLayerGoogleImpl layer = new InAppLayerGoogleImpl();
		layer.setmInAppLayerListener(listener);

		layer.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, ""), null);
		// Codes other than OK, user-cancelled and already-owned, here 6 and 3, map to
		// itemPurchaseWentWrong.
		layer.onIabPurchaseFinished(new IabResult(6, ""), null);
		layer.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, ""), null);
		layer.onIabPurchaseFinished(new IabResult(3, ""), null);
		layer.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, ""), new Purchase("sku.x", 0));
		// Already-owned gives statusChanged before alreadyBought, and a success gives the
		// purchased call followed by statusChanged.
		assertEquals(Arrays.asList("cancelled", "wrong", "statusChanged", "alreadyBought", "wrong", "purchased sku.x", "statusChanged"), listener.heard);
	}
}
