/*
 * Billing runs in stages that must come in order: startSetup binds the service, and its connection
 * callback stores the service and sets mSetupDone only when billing is supported. Every later call
 * checks both and answers IABHELPER_NOT_SET_UP otherwise. The inventory and consume calls take a
 * snapshot of the service, work on their own thread, and post their answer through answer(), which
 * drops it once dispose has run. launchPurchaseFlow stores a request code and listener that
 * handleActivityResult uses up exactly once.
 */
package com.calvotor.purchase.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The game's in-app billing helper over Google Play's billing service (version 3, in-app items):
 * binds the service and checks billing is supported, reads the owned items, starts the buy
 * intent for a result and turns that result into a Purchase, and consumes purchases.
 * Listeners of the async calls (setup, inventory, consume) are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_PACKAGE = "com.android.vending";
    /**
     * Sent with every service call; the service answers for version 3 rules only.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also used by this helper itself when the service cannot be bound or gives no binder.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own failure codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * IabResult.isSuccess is true only for 0, so each of these negative codes reads as a failure.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1007;

    // Keys of the service's answers
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases answer when more owned items remain; it is sent back to fetch the
     * next page.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Bound to the main looper whatever thread builds the helper, so posted answers always run on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * These three are written by the connection callback and dispose on the main thread and read
     * by the worker threads, hence volatile.
     */
    private volatile boolean mSetupDone = false;
    private volatile boolean mDisposed = false;
    private volatile IInAppBillingService mService;
    /**
     * Kept so dispose can unbind the same connection that startSetup bound.
     */
    private ServiceConnection mServiceConn;

    // The purchase flow waiting for its activity result
    private int mPurchaseRequestCode;
    /**
     * Non-null only while a purchase screen is awaited; cleared when its result is handled, when
     * starting it fails, or on dispose.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Activity activity) {
        // Binding, unbinding and package-name lookups all use the application context, so the same
        // context binds and unbinds and the helper keeps no reference to the activity.
        mContext = activity.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /** Binds the billing service and checks that in-app billing is supported; answers on the main thread. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored: no service is stored and the
                // listener is not called.
                if (mDisposed) {
                    return;
                }
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service gave no binder.");
                } else {
                    try {
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // The only place setup is marked done; an unsupported or failing check
                            // leaves every later call answering not set up.
                            mSetupDone = true;
                            result = new IabResult(response, "Setup successful.");
                        } else {
                            result = new IabResult(response, "In-app billing v3 not supported.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug(result.toString());
                if (listener != null) {
                    // Called directly here, since connection callbacks already arrive on the main
                    // thread.
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // mSetupDone stays true, but later calls see a null service and still answer not
                // set up.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BILLING_BIND_ACTION);
        // Setting the package turns the bind into one aimed only at the Play Store's billing
        // service.
        serviceIntent.setPackage(BILLING_PACKAGE);
        boolean bound;
        try {
            // bindService returns false when no service matches; a SecurityException is treated
            // the same way.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bindService refused", e);
            bound = false;
        }
        if (!bound) {
            // Posted rather than called, so the listener runs after startSetup returns, on the
            // main thread, and not at all if dispose comes first.
            answer(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                                "Billing service unavailable on device."));
                    }
                }
            });
        }
    }

    /** Reads the owned in-app items on a worker thread; answers on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The service is taken at call time; a disconnect during the query does not change the
        // service this query uses.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                if (!mSetupDone || service == null) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
                } else {
                    try {
                        // Purchases read before an error stay in the inventory that the listener
                        // receives along with the failure result.
                        result = queryPurchases(service, inventory);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data while refreshing inventory.");
                    }
                }
                final IabResult answer = result;
                logDebug("Inventory: " + answer);
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inventory);
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
            throws RemoteException, JSONException {
        // A null token asks for the first page.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> items = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The item list is only checked for presence; purchases are built from the data and
            // signature lists, which must pair up one to one.
            if (items == null || data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response when querying owned items.");
            }
            for (int i = 0; i < data.size(); i++) {
                // Each purchase is keyed by the product id parsed from its data, so a later entry
                // with the same id replaces an earlier one; unparsable data throws JSONException,
                // which ends the query as a bad response.
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the billing service for a buy intent and starts it for a result; the result is to be
     * handed to handleActivityResult. Failures before the start are told to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = mService;
        // Unlike the async calls, every early failure here reaches the listener synchronously on
        // the caller's thread.
        if (!mSetupDone || service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent."), null);
                return;
            }
            // Stored before starting, so the result can find them; a later launch replaces them.
            mPurchaseRequestCode = requestCode;
            mPurchaseListener = listener;
            // The blank fill-in intent and zero flags start the pending intent as Play built it.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared because it was stored just before the start that failed, so a stray result
            // is not taken for this flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Hands the result of the purchase screen to the waiting purchase listener. Returns false if
     * the result is not for the purchase flow in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the latest flow's code matches, and after one handled result the listener is null,
        // so a second delivery returns false.
        if (requestCode != mPurchaseRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow is answered once and the listener may
        // start a new flow.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
            return true;
        }
        // getExtras can be null, and getResponseCode then returns IABHELPER_BAD_RESPONSE.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: resultCode " + resultCode + ", response " + response);

        // Success needs both RESULT_OK and response OK: RESULT_OK with response 7 goes to the next
        // branch and reports 7, while RESULT_CANCELED is reported as a user cancel whatever the
        // response.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data."), null);
                return true;
            }
            Purchase purchase;
            try {
                // The Purchase keeps the JSON string exactly as received, alongside its signature.
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes a purchase on a worker thread; answers on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // An empty token cannot be consumed, so it is caught before any service call.
                String token = purchase.getToken();
                if (!mSetupDone || service == null) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
                } else if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase token for " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // The service's response code is passed on as it is; only the message
                        // depends on whether it was OK.
                        result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
                                + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                    }
                }
                final IabResult answer = result;
                logDebug(answer.toString());
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /** Unbinds the billing service; no listener is called afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        // Set first, so any answer already posted, and a connection that arrives later, are
        // dropped.
        mDisposed = true;
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound, as after a failed bind; that is only logged.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Billing service was not bound.");
            }
        }
        mServiceConn = null;
        mService = null;
        // A purchase result arriving after dispose makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    private void answer(final Runnable call) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted call runs, not when it is posted, so a dispose between
                // the two still silences the listener.
                if (!mDisposed) {
                    call.run();
                }
            }
        });
    }

    // The service may leave the response code out when it is OK; some versions send it as a long.
    private int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // Read as a plain Object so that either an Integer or a Long is accepted.
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            // A Long code is narrowed with intValue.
            return ((Number) code).intValue();
        }
        // Any other type is treated as a malformed answer.
        return IABHELPER_BAD_RESPONSE;
    }
}
