/*
 * Connects the app's in-app layer to Google Play billing through IabHelper. initInAppPurchasing
 * reads the public key from manifest metadata, creates the helper once and starts its asynchronous
 * setup. The setup result reaches the listener through onIabSetupFinished. Purchases launch on the
 * stored activity with this object as the callback, and the host's activity results are passed on
 * through handleActivityResult. loadPricesForItemsWithSKUs runs one background task at a time that
 * rebuilds the inherited item lists from the inventory and then notifies the listener.
 */
package com.garlano.commerce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InAppLayerGoogleImpl extends InAppLayer implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	
	private static final String TAG="InAppLayerGoogleImpl";
	/**
	 * Null until initInAppPurchasing creates it, and set back to null if setup fails. The null
	 * checks in the public methods depend on this.
	 */
	private IabHelper iabHelper=null;
	/**
	 * Non-null while a price-loading task is running. The task clears it in onPostExecute or
	 * onCancelled, which allows the next load to start.
	 */
	private AsyncItemStatusChecker currentItemStatusChecker=null;
	/**
	 * Held weakly so the layer does not keep the activity alive. It is replaced on every init
	 * call.
	 */
	private WeakReference<Activity> mSourceActivity=null;
	
	public InAppLayerGoogleImpl()
	{
		
	}

	
	
	@Override
	public boolean initInAppPurchasing(Activity sourceActivity) throws InAppLayerException{
		
		// Only the first call builds the helper and starts setup. Later calls only replace the
		// stored activity.
		if(iabHelper==null){
		String inAppPublicKey=getStringMetaDataWithKey(sourceActivity, "in_app_google_public_key");
		// A missing or empty key is only logged, and the helper is still created with that value.
		if(inAppPublicKey==null||inAppPublicKey.equals("")){
			Log.e("KBR: InAPP", "ERROR: The key 'in_app_google_public_key' was not found on the manifest's metadata. Please make sure you set it the the value that is displayed on Google Play Developers Console");
		}else{
			Log.d("KBR: InAPP", "Key : "+inAppPublicKey);
		}
		
		iabHelper= new IabHelper(sourceActivity,inAppPublicKey);
		iabHelper.startSetup(this);
		}
		// Stored on every call, even when the helper already exists, so purchases launch from the
		// most recently passed activity.
		mSourceActivity=new WeakReference<Activity>(sourceActivity);
		// Always returns true. The setup outcome arrives later through onIabSetupFinished.
		return true;

	}

	
	/**
	 * Returns null when the app has no metadata bundle, when the key is absent, or when the
	 * package lookup fails.
	 */
	private static String getStringMetaDataWithKey(Context context,String key){
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle =ai.metaData;             
			if(aBundle==null){
				return null;
			}
			return aBundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
			return null;
	}
	
	@Override
	public boolean startPurchaseProcessForItem(String itemIdentifier) throws InAppLayerException{
		
		// Returns false before init and after a failed setup.
		if(iabHelper==null){
			return false;
		}else{
			// When the inherited debugFakePurchases flag is set, the requested SKU is replaced by
			// the test identifier.
			if(debugFakePurchases){
				Log.i("InAppLayerGoogleImpl","debugFakePurchases");
				itemIdentifier="android.test.purchased";
			}else{
				Log.i("InAppLayerGoogleImpl","not debugFakePurchases");
			}
			try {
				// The result comes back in onIabPurchaseFinished. If another asynchronous
				// operation is in progress, the exception is caught and false is returned.
				iabHelper.launchPurchaseFlow(mSourceActivity.get(),itemIdentifier,1001,this);
			
				return true;
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public boolean handleActivityResult(int _requestCode,int _resultCode,Intent _intent){
		if(iabHelper==null){
			return false;
		}else{
		return iabHelper.handleActivityResult(_requestCode, _resultCode, _intent);
		}
		
	}

	

	@Override
	public void dispose() {
		
	}



	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			onIabHelperFailedToSetup(result);
		}else{
			onIabHelperSucessfullySetup();
		}
	}
	
	private void onIabHelperSucessfullySetup()
	{
		if(getmInAppLayerListener()!=null){
			getmInAppLayerListener().onInAppLayerSucessfullyStarted();
		}
	}
	
	private void onIabHelperFailedToSetup(IabResult _result)
	{
		// Clearing the helper makes later purchase and activity-result calls return false, and
		// lets the next initInAppPurchasing build a new helper.
		iabHelper=null;
		if(getmInAppLayerListener()!=null){
			getmInAppLayerListener().onInAppLayerFailedToStart();
		}
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Log.i(TAG, "onIabPurchaseFinished");
		
		// A user cancel reports a cancellation. Already-owned first sends a status change and then
		// the already-bought callback. Code 6 and every other failure report the purchase as gone
		// wrong.
		if (result.isFailure()) {
			if(result.getResponse()==IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED){
				Log.e(TAG, "BILLING_RESPONSE_RESULT_USER_CANCELED");
				itemPurchaseWasCancelled();
			}else if(result.getResponse()==6){
				Log.e(TAG, "Failure ononIabPurchaseFinished");
				itemPurchaseWentWrong();
			}else if(result.getResponse()==IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
				Log.e(TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
				warnListenerThatItemStatusChanged();
				itemCurrentlyBeingPurchasedWasAlreadyBought();
			}else{
				itemPurchaseWentWrong();
			}
		    
		} else {
			// On success the listener gets the SKU first and the status change second.
			itemWasSucessfullyPurchased(info.getSku());
			warnListenerThatItemStatusChanged();
		}
		

	}
	
	@Override
	public void loadPricesForItemsWithSKUs(List<String> itemsSKUs){
		if(getmInAppLayerListener()!=null){
			// A call made while a task is running is dropped, along with its SKU list. The task
			// receives the current helper, which may be null; doInBackground then returns false.
			if(currentItemStatusChecker==null){
		     currentItemStatusChecker=new AsyncItemStatusChecker(itemsSKUs,iabHelper);
		     currentItemStatusChecker.execute();
			}
	    }else{
	    	Log.i("InAppLayerGoogleImpl", "getmInAppLayerListener is null");
	    }
	}
	
	
	/**
	 * Runs the inventory query off the main thread, then reports back on it through onPostExecute
	 * or onCancelled.
	 */
	private class AsyncItemStatusChecker extends AsyncTask<Void, Integer, Boolean>{
		
		private static final String TAG="AsyncIssueItemStatusChecker";
		
		private WeakReference<IabHelper> iabHelper=null;
		private List<String> itemsSKUsToBeChecked=new ArrayList<String>();
		
		public AsyncItemStatusChecker (List<String> completeSetOfSKUs, IabHelper iabHelper){
			this.iabHelper=new WeakReference<IabHelper>(iabHelper);
			itemsSKUsToBeChecked=completeSetOfSKUs;
		}

		@Override
		protected Boolean doInBackground(Void... nothing) {
			
			
			Log.e(TAG, "Check inventory");
			if(this.iabHelper.get()!=null){
				IabHelper iabHelperTmpHelper=this.iabHelper.get();
				 try {
					Inventory itemsInventory;
					try{
							 // Requests details for the given SKUs, with an empty second SKU list.
							 itemsInventory=iabHelperTmpHelper.queryInventory(true, itemsSKUsToBeChecked, new ArrayList<String>());
							
					}catch(IllegalStateException e1){
						 Log.e(TAG, "IAB wasn't properly setup");
						 return false;	
					}catch(NullPointerException e1){
						  Log.e(TAG, "Internal IAB error");
						 return false;
					}
					
					  if(itemsInventory!=null){
						  
						  // The lists are created lazily and cleared, so a successful load
						  // replaces earlier contents. A failed load leaves the previous lists
						  // unchanged.
						  if(mItemList==null){
								mItemList= new ArrayList<InAppLayerItem>();
						  }
						  mItemList.clear();
						  if(mSubscriptionsList==null){
								mSubscriptionsList=new ArrayList<InAppLayerSubscription>();
						  }
						  mSubscriptionsList.clear();
					      // Each requested SKU adds one entry to mItemList in request order.
					      // Subscriptions are also added to mSubscriptionsList.
					      for (String itemSku : itemsSKUsToBeChecked) {
					    	    SkuDetails skuDetails = itemsInventory.getSkuDetails(itemSku);
					    	    InAppLayerItem inAppItem=null;
					    	    if (skuDetails==null)//No details returned for this SKU, mark it as unavailable
					    	    {
					    	    	// A SKU with no returned details becomes an item with only its
					    	    	// id and the status UNAVAILABE.
					    	    	inAppItem=new InAppLayerItem(itemSku, null, null, null, null);
					    	    	inAppItem.setItemStatus(InAppLayerItemStatus.UNAVAILABE);
					    	    }
					    	    else
					    	    {
					    	    	if(skuDetails.getType().equals("inapp")){
					    	    		inAppItem=new InAppLayerItem(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getDescription(),skuDetails.getTitle());
					    	    	}else if(skuDetails.getType().equals("subs")){
					    	    	    inAppItem=new InAppLayerSubscription(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getDescription(),skuDetails.getTitle());
					    	    	    // A purchase time of 86400000 ms becomes a purchase date
					    	    	    // one day after the epoch.
					    	    	    Purchase purchase= itemsInventory.getPurchase(itemSku);
					    	    	    if(purchase!=null){
					    	    	    	long purchaseTimeInMilliseconds=purchase.getPurchaseTime();
					    	    		    Date purchaseDate= new Date(purchaseTimeInMilliseconds);
					    	    		    inAppItem.setPurchaseDate(purchaseDate);
					    	    		    inAppItem.setItemStatus(InAppLayerItemStatus.BOUGHT);	
					    	    	    }
					    	    		mSubscriptionsList.add((InAppLayerSubscription)inAppItem);
					    	    	}
					    	    	
					    	    	//Now check to see wether it's bought or not
					    	    	if(itemsInventory.hasPurchase(itemSku)){
				    	    			// For both kinds, the status is decided here: BOUGHT when
				    	    			// the inventory has a purchase, otherwise
				    	    			// AVAILABLE_TO_BUY.
				    	    			inAppItem.setItemStatus(InAppLayerItemStatus.BOUGHT);
					    	    	}else{
				    	    			inAppItem.setItemStatus(InAppLayerItemStatus.AVAILABLE_TO_BUY);			    	    		
					    	    	}
					    	    }
					    	    
					    	      mItemList.add(inAppItem);
					    	   
					    	}
					      return true;
					    }else{
					    	 Log.e(TAG, "Inventory is null even though no exception was thrown");
					    	 return false;
					    }
					  
					 

				} catch (IabException e1) {
					
						  Log.e(TAG, "Problem quering inventory");
						  e1.printStackTrace();
						  return false;
						 
				}
				 
			}
			

		    // Reached when the weakly held helper is gone.
		    return false;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(Boolean result){
			Log.i("","onCancelled");
			// Cancellation clears the field so a new load can start, but it neither sets
			// mWereItemsLoaded nor notifies the listener.
			currentItemStatusChecker=null;
			super.onCancelled(result);
		}
		
		@Override
		protected void onPostExecute(Boolean success){
			Log.i("","onPostExecute");
			currentItemStatusChecker=null;
			// Set even on failure, and the listener is notified in both cases. Success only
			// changes the log message.
			mWereItemsLoaded=true;
			if(success){
				Log.i(TAG, "Sucess getting items billing status");
				
			}else{
				Log.e(TAG, "Error getting items billing status");
			}
			warnListenerThatItemStatusChanged();

			
		}
		
	}

}
