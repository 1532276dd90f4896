/*
 * Bridges in-app billing and an age-limit input flow to a Unity game object, reporting each
 * outcome by UnitySendMessage to a named handler with a status string. All state is static and
 * shared by every instance. init stores the target object, reloads any pending purchase saved in
 * SharedPreferences and starts IabHelper setup, which queries the inventory and consumes owned
 * items. A purchase goes from buyProduct to onActivityPurchaseResult and then to the purchase
 * listener, which saves product id, signed data and signature until finishTransaction clears them.
 * The age dialogs open on the UI thread, are remembered in static fields and are cancelled by
 * OnPuase.
 */
package com.calvotor.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.observer.PurchaseObserver;
import com.calvotor.purchase.age_limit.AgeLimitDialogData;
import com.calvotor.purchase.age_limit.PickerDialog;
import com.calvotor.purchase.age_limit.util.PickerViewObserver;
import com.calvotor.purchase.billing.IabHelper;
import com.calvotor.purchase.billing.IabResult;
import com.calvotor.purchase.billing.Inventory;
import com.calvotor.purchase.billing.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class PurchasePlugin implements PickerViewObserver, PurchaseObserver {
	/**
	 * Request code given to launchPurchaseFlow; onActivityPurchaseResult passes its requestCode on
	 * to handleActivityResult unchanged.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * Shared by static and instance methods; it is null before init and after onDestroy, which
	 * onIabSetupFinished and onActivityPurchaseResult check for.
	 */
	private static IabHelper mHelper = null;
	/**
	 * Name of the Unity game object that every UnitySendMessage targets; only init sets it.
	 */
	private static String mGameObject = null;
	private static String mProductId = null;
	/**
	 * Last purchase's original JSON and signature, read by Unity through getSignedData and
	 * getSignature.
	 */
	private static String mSignedData = null;
	private static String mSignature = null;
	/**
	 * Handler method on the Unity object for purchase progress; the five status strings below are
	 * the only arguments sent to it.
	 */
	private static final String delegatePaymentTransactionHandlerName	= "OnPluginPaymentTransaction";
	private static final String PAYMENT_TRANSACTION_PURCHASING			= "PaymentTransactionPurchasing";
	private static final String PAYMENT_TRANSACTION_PURCHASED			= "PaymentTransactionPurchased";
	private static final String PAYMENT_TRANSACTION_FAILED				= "PaymentTransactionFailed";
	private static final String PAYMENT_TRANSACTION_EXCPTION			= "PaymentTransactionException";
	private static final String PAYMENT_TRANSACTION_VERIFY				= "PaymentTransactionVerify";

	/**
	 * The Completed handler receives the picker's user data, and the Failed handler receives Retry
	 * or Cancel.
	 */
	private static final String delegateInputAgeLimitCompletedHandlerName	= "OnPluginInputAgeLimitCompleted";
	private static final String delegateInputAgeLimitFailedHandlerName		= "OnPluginInputAgeLimitFailed";
	private static final String delegateInputAgeLimitFailedStatusRetry		= "InputAgeLimitRetry";
	private static final String delegateInputAgeLimitFailedStatusCancel		= "InputAgeLimitCancel";

	/**
	 * Sent with OK or Cancel when the showAlertConfrim dialog ends; OnPuase also sends Cancel.
	 */
	private static final String delegateConfrimAgeLimitHandlerName			= "OnPluginConfrimAgeLimit";
	private static final String delegateConfrimAgeLimitStatusOK				= "ConfrimAgeLimitOK";
	private static final String delegateConfrimAgeLimitStatusCancel			= "ConfrimAgeLimitCancel";

	/**
	 * Activity used for preferences and dialogs; both constructors and init overwrite it, so the
	 * latest one applies to every instance.
	 */
	private static Activity activity;

	/**
	 * Open confirmation and retry dialogs. A non-null value marks a dialog that OnPuase must
	 * dismiss and report as cancelled, and each button or key handler clears its field.
	 */
	private static AlertDialog mAgeInputDialog	= null;
	private static AlertDialog mAgeInputFaildDialog = null;

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Runs after setup, after each purchase and after unhandled activity results. Each
	    // finished consume comes back here through the purchase listener's queryInventoryAsync, so
	    // owned items are consumed one per round.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			showTraceDialog("Test", "QueryInventoryFinishedListener: start(" + result.isFailure() + ")");

	        // On failure nothing is consumed and the saved purchase data is kept.
	        if (result.isFailure()) {
	        	Log.e("Unity", "result faild");
	        }
            else {
				Log.e("Unity", "onQueryInventoryFinished");
    			
	        	// 購入アイテムがあればすべて消費する
				if (mProductId != null) {
					Log.i("Unity", "mProductId:" + mProductId);
					// If the inventory holds no purchase for this id, mProductId and the saved
					// data stay as they are.
					if (inventory.getPurchase(mProductId) != null) {
						try {
							Log.i("Unity", "mHelper.consumeAsync");
							showTraceDialog("Test", "QueryInventoryFinishedListener: consumeAsync - " + mProductId);
							mHelper.consumeAsync(inventory.getPurchase(mProductId), mConsumeFinishedListener);
						}
						catch(Exception e) {
							Log.e("Unity", "onQueryInventoryFinished Exception");
							// A throw from consumeAsync drops the pending purchase both in memory
							// and in preferences.
							resetPurchaseData();
						}
	        		}
	            }
	            else {
					Log.i("Unity", "mProductId is null");
					List<String> produt_id_list = inventory.getAllOwnedSkus();

					if (produt_id_list == null) {
						Log.i("Unity", "produt_id_list is null");
						return;
					}
					// Runs before any consume starts, so the saved data is cleared even when no
					// SKU ends up consumed.
					resetPurchaseData();

	            	for(String id : produt_id_list) {
						try {
							Log.i("Unity", "mHelper.consumeAsync");
							showTraceDialog("Test", "QueryInventoryFinishedListener: consumeAsyncList - " + id);
							mHelper.consumeAsync(inventory.getPurchase(id), mConsumeFinishedListener);
							// Stops after the first consume that starts without a throw; a throw
							// moves on to the next SKU.
							break;
						}
						catch (Exception e) {
							Log.e("Unity", "onQueryInventoryFinished Exception");
						}
	            	}
	            }
	        }
	    }
	};

	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives store purchase results, and also consumed purchases that
        // mConsumeFinishedListener replays with a success result.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
			Log.i("Unity", "onIabPurchaseFinished");
			showTraceDialog("Test", "OnIabPurchaseFinishedListener: start");
			if (result.isFailure()) {
				// A failure that still carries a purchase keeps its data in memory only and asks
				// Unity to verify; without a purchase, Unity gets Failed.
				if (purchase != null) {
					mSignedData		= purchase.getOriginalJson();
					mSignature		= purchase.getSignature();
					UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_VERIFY);
				}
				else {
					showTraceDialog("Test", "OnIabPurchaseFinishedListener: Failed(" + result.isFailure() + ")");
					UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
				}
			    return;
			}

			mSignedData		= purchase.getOriginalJson();
			mSignature		= purchase.getSignature();

			// Saved before Unity is told Purchased, and each key is committed on its own. When
			// mProductId is null, putString with a null value removes the key, so getTransaction
			// then returns null.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			pref.edit().putString("productId", mProductId).commit(); 
			pref.edit().putString("signedData", mSignedData).commit(); 
			pref.edit().putString("signature", mSignature).commit(); 

			// Unity is notified before the queryInventoryAsync that follows consumes the item just
			// bought.
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_PURCHASED);
			showTraceDialog("Test", "OnIabPurchaseFinishedListener: Purchased");


        	// 購入アイテムがあればすべて消費する
			mHelper.queryInventoryAsync(mGotInventoryListener);

        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Ignores the consume result and hands the purchase to the purchase listener with a
        // success result, which saves it and tells Unity Purchased.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("Unity", "onConsumeFinished");
			showTraceDialog("Test", "OnConsumeFinishedListener: start");
            if (mPurchaseFinishedListener != null) {
				Log.i("Unity", "onIabPurchaseFinished");
                mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            }
        }
	};

	/**
	 * Takes the activity from UnityPlayer; the other constructor accepts one explicitly.
	 */
	public PurchasePlugin() {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Dismisses any open age-limit dialog and tells Unity it was cancelled. A true return from
	 * PickerDialog.OnPause also sends an input-failed Cancel.
	 */
	public static void OnPuase(){
		if (mAgeInputDialog != null) {
			Log.i("Unity", "Pause Error:" + mGameObject);
			UnityPlayer.UnitySendMessage(mGameObject, delegateConfrimAgeLimitHandlerName, delegateConfrimAgeLimitStatusCancel);
			mAgeInputDialog.dismiss();
			mAgeInputDialog = null;
		}		
		if (mAgeInputFaildDialog != null) {
			Log.i("Unity", "Pause Error2" + mGameObject);
			UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel);
			mAgeInputFaildDialog.dismiss();
			mAgeInputFaildDialog = null;
		}
		if(PickerDialog.OnPause()){
			UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel);
		}
	}

	public PurchasePlugin(Activity activity) {
		PurchasePlugin.activity = activity;
	}

	/**
	 * Result code from the age picker. 0 sends userdata to the Completed handler, 1 sends Cancel
	 * and 2 sends Retry to the Failed handler, and any other code sends nothing.
	 */
	@Override
	public void OnInputAgeLimit(int resultCode, String userdata) {
		String delegateHandlerName	 = "";
		String delegateStatus		 = "";

		switch (resultCode) {
		case 0:
			delegateHandlerName	 = delegateInputAgeLimitCompletedHandlerName;
			delegateStatus		 = userdata;
			break;	

		case 1:
			delegateHandlerName	 = delegateInputAgeLimitFailedHandlerName;
			delegateStatus		 = delegateInputAgeLimitFailedStatusCancel;
			break;	

		case 2:
			delegateHandlerName	 = delegateInputAgeLimitFailedHandlerName;
			delegateStatus		 = delegateInputAgeLimitFailedStatusRetry;
			break;	

		default:
			return;
		} 

		UnityPlayer.UnitySendMessage(mGameObject, delegateHandlerName, delegateStatus);
	}

	/**
	 * If a purchase is still saved in preferences, Unity gets Verify and no new flow starts.
	 * Otherwise Unity gets Purchasing, the id becomes mProductId and the store flow is launched.
	 * Any throw, including from a null mHelper before init, reports Failed.
	 */
	public void buyProduct(String productId) {

		Log.i("Unity", "buyProduct:" + productId);
		String trazeMessage;

		if (getTransaction() != null) {
			Log.i("Unity", "remain tranzaction");
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_VERIFY);
			trazeMessage = "OnIabPurchaseFinishedListener: Verify";
		} else {
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_PURCHASING);
			showTraceDialog("Test", "OnIabPurchaseFinishedListener: Purchasing(" + productId + ")");

			mProductId = new String(productId);
			try {
				Log.i("Unity", "launchPurchaseFlow");
				mHelper.launchPurchaseFlow(activity, mProductId, RC_REQUEST, mPurchaseFinishedListener, "");
				return;
			}
			catch (Exception e) {
				Log.e("Unity", "delegatePaymentTransactionHandlerName");
				UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
				trazeMessage = "OnIabPurchaseFinishedListener: Exception - " + e.toString();
			}
		}	

		// Reached only when no purchase flow was launched, because the launch path returns early.
		showTraceDialog("Test", trazeMessage);
    }

	/**
	 * Clears the in-memory purchase fields only; the saved copy stays, so getTransaction still
	 * reports it, unlike after finishTransaction.
	 */
	public void destroy() {
		mProductId = null;
		mSignedData = null;
		mSignature = null;
	}

	/**
	 * Removes both the saved copy and the in-memory fields, which lets buyProduct start a new
	 * flow.
	 */
	public void finishTransaction() {
		resetPurchaseData();
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSignedData() {
		return mSignedData;
	}

	/**
	 * Returns "1" only when all three saved keys are present, otherwise null; the in-memory fields
	 * play no part.
	 */
	public String getTransaction() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		String productId = pref.getString("productId", null);
		String signedData = pref.getString("signedData", null);
		String signature = pref.getString("signature", null);

		if(productId != null && signedData != null && signature != null) {
			return "1";
		}
		else {
			return null;
		}
	}

	/**
	 * Must run before any purchase. It registers this instance as the activity's purchase
	 * observer, then restores any saved purchase so getSignedData and getSignature return it.
	 */
	public void init(String gameObject) {
		activity = UnityPlayer.currentActivity;
		DcsUnityPlayerNativeActivity.getInstance().setIabHelperObserver(this);

		mGameObject = new String(gameObject);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		mProductId = pref.getString("productId", null);
		mSignedData = pref.getString("signedData", null);
		mSignature = pref.getString("signature", null);

		mHelper = new IabHelper(activity);

		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// Setup is asynchronous; onDestroy may have disposed and nulled mHelper before this
			// runs, which the null check covers.
			public void onIabSetupFinished(IabResult result) {
				if (mHelper == null || !result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e("Unity", "Iab faild");
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * Called through PurchaseObserver. A null intent reports Exception. A missing helper or an
	 * unhandled result reports Failed and queries the inventory again, so owned items still get
	 * consumed. A handled result sends nothing from here.
	 */
	@Override
	public void onActivityPurchaseResult(int requestCode, int resultCode, Intent data) {

		showTraceDialog("Test", "onActivityResult: start");

		if (data == null) {
			Log.i("Unity", "purchase intent is null");
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_EXCPTION);
		}
		else if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			UnityPlayer.UnitySendMessage(mGameObject, delegatePaymentTransactionHandlerName, PAYMENT_TRANSACTION_FAILED);
			if (mHelper != null) {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		}
	}
	/**
	 * Removes the three saved keys and nulls the fields. Any exception, such as one from a null
	 * activity, is swallowed so the calling listener carries on.
	 */
	private void resetPurchaseData() {
		try {
			Log.i("Unity", "resetPurchaseData");
			Log.i("Unity", "mProductId:" + mProductId);
			Log.i("Unity", "mSignedData:" + mSignedData);
			Log.i("Unity", "mSignature:" + mSignature);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			pref.edit().remove("productId").commit(); 
			pref.edit().remove("signedData").commit(); 
			pref.edit().remove("signature").commit(); 

			mProductId	= null;
			mSignedData = null;
			mSignature	= null;

			Log.i("Unity", "resetPurchaseData Complete");
		}
		catch (Exception e) {
		}
	}

	/**
	 * Releases the billing helper; after this, purchase calls find mHelper null.
	 */
	public void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	private static void showTraceDialog(final String strTitle, final String strMsg) {
	}

	/**
	 * Plain message box whose OK button only closes it, built on the UI thread of the stored
	 * activity.
	 */
	public static void showSystemDialog(String title, String msg) {
		Activity dialogActivity = activity;
		final String strTitle = new String(title);
		final String strMsg   = new String(msg);
		dialogActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
				builder.setTitle(strTitle);
				builder.setMessage(strMsg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		    	builder.setCancelable(true);
				builder.create().show();
			}
		});
	}

	/**
	 * Confirmation with OK and Cancel. Each button, and Back or Search when released, sends the
	 * matching status and clears mAgeInputDialog. The key listener returns false, so the dialog
	 * still handles the key itself.
	 */
	public void showAlertConfrim(String title, String msg) {
		Activity dialogActivity = activity;
		final String strTitle	= new String(title);
		final String strMsg		= new String(msg);

		dialogActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
				builder.setTitle(strTitle);
				builder.setMessage(strMsg);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(mGameObject, delegateConfrimAgeLimitHandlerName, delegateConfrimAgeLimitStatusOK);
						mAgeInputDialog = null;
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(mGameObject, delegateConfrimAgeLimitHandlerName, delegateConfrimAgeLimitStatusCancel);
						mAgeInputDialog = null;
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
							UnityPlayer.UnitySendMessage(mGameObject, delegateConfrimAgeLimitHandlerName, delegateConfrimAgeLimitStatusCancel);
							mAgeInputDialog = null;
						}
						return false;
					}
				});
		    	builder.setCancelable(true);

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				// Stored only after show, on the UI thread; until then OnPuase cannot see this
				// dialog.
				mAgeInputDialog = alertDialog;
			}
		});
	}
	/**
	 * Same structure as showAlertConfrim, but with Retry and Cancel, reporting to the input-failed
	 * handler and tracked in mAgeInputFaildDialog.
	 */
	public void showAlertSVError(String title, String msg) {
		Activity dialogActivity = activity;
		final String strTitle	= new String(title);
		final String strMsg		= new String(msg);

		dialogActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
				builder.setTitle(strTitle);
				builder.setMessage(strMsg);
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusRetry);
						mAgeInputFaildDialog = null;
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel);
						mAgeInputFaildDialog = null;
					}
				});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
							UnityPlayer.UnitySendMessage(mGameObject, delegateInputAgeLimitFailedHandlerName, delegateInputAgeLimitFailedStatusCancel);
							mAgeInputFaildDialog = null;
						}
						return false;
					}
				});
		        builder.setCancelable(true);

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

				mAgeInputFaildDialog = alertDialog;
			}
		});
	}

	/**
	 * Opens the shared PickerDialog on the UI thread with this instance as the observer for
	 * OnInputAgeLimit. When bFirst is false, currentYear and currentMonth must be numeric strings,
	 * which preset the picker; when it is true, they are ignored.
	 */
	public void showPickerInput(String currentYear, String currentMonth, boolean bFirst) {
		Activity dialogActivity = activity;
		final String strCurrentYear  = (currentYear != null) ? new String(currentYear) : null;
		final String strCurrentMonth = (currentMonth != null) ? new String(currentMonth) :null;
		final boolean boolFirst = bFirst;

		final PurchasePlugin observer = this;
		
		dialogActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				PickerDialog dialog = PickerDialog.getInstance();
				dialog.setActivity(dialogActivity);

				AgeLimitDialogData ageLimitDialogData = new AgeLimitDialogData(observer);

				if (boolFirst == false) {
					int paramYear = Integer.parseInt(strCurrentYear);
					// Strips one leading zero: "07" splits into ["", "7"] and gives 7, while "12"
					// or "10" split into one element and parse as they are.
					String[] monthSplit = strCurrentMonth.split("^0");
					int paramMonth = 0;
					if (monthSplit.length > 1) {
						paramMonth = Integer.parseInt(monthSplit[1]);
					}
					else {
						paramMonth = Integer.parseInt(monthSplit[0]);
					}
					ageLimitDialogData.setUserData(paramYear, paramMonth);
				}
				dialog.showAgeLimitDialog(ageLimitDialogData);
			}
		});    	
	}
}
