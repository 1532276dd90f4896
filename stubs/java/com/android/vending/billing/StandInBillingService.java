/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's side of
 * IInAppBillingService, which the game binds with action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending).
 * It answers as Play does for a user who never pays: in-app billing (version 3) is supported,
 * nothing is owned, and the buy intent opens a purchase screen that never completes a purchase.
 * No key or signature is involved. Only test code may answer paid, by subclassing this class.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Billing service binder answering unpaid. Register it for the BIND action as the host would,
 * e.g. shadowOf(application).setComponentNameAndServiceForBindService(name, new StandInBillingService(app)).
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "StandInBilling";

    public static final String PLAY_PACKAGE = "com.android.vending";
    /** Action of the purchase screen that the buy intent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;

    public StandInBillingService(Context context) {
        mContext = context;
    }

    /** Whether this version and type of billing are served: version 3 and up, in-app items. */
    protected boolean serves(int apiVersion, String type) {
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        return serves(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.d(TAG, "getBuyIntent " + packageName + " " + sku);
        Bundle answer = new Bundle();
        if (!serves(apiVersion, type)) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        if (sku == null || sku.isEmpty()) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        Intent screen = new Intent(ACTION_PURCHASE).setPackage(PLAY_PACKAGE)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, sku.hashCode(), screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    /** Owned purchases: none, as nothing is ever bought here. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        if (!serves(apiVersion, type)) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    /** Nothing is owned, so there is nothing to consume. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d(TAG, "consumePurchase " + purchaseToken);
        return apiVersion >= 3 ? RESULT_ITEM_NOT_OWNED : RESULT_BILLING_UNAVAILABLE;
    }
}
