// Stand-in for the in-app billing helper (com.example.android.trivialdrivesample.util): billing is not rebuilt.
// Nothing is paid unless an activity on the device answers ACTION_PURCHASE and returns RESULT_OK.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.example.android.trivialdrivesample.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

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

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private OnIabPurchaseFinishedListener mPurchaseListener;
    private int mRequestCode;
    private String mSku;

    /**
     * Ignores the context and key, while the library's helper keeps the key to verify each
     * purchase signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once, without binding to the Play billing service as the library
        // does.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start purchase of " + sku + ": a purchase of " + mSku + " is in progress.");
        }
        Intent intent = new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: no store answers the purchase of " + sku), null);
            return;
        }
        mPurchaseListener = listener;
        mRequestCode = requestCode;
        mSku = sku;
        // Starts an activity for ACTION_PURCHASE instead of the billing service's buy intent.
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mSku));
        } else {
            // Any result other than RESULT_OK gives response 1 here, where the library reports its
            // own negative helper codes.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase of " + mSku + " not finished, result " + resultCode), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (purchase == null) {
            listener.onConsumeFinished(null, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Nothing to consume"));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
    }

    public void disposeWhenFinished() {
        mPurchaseListener = null;
    }
}
