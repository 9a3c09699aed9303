/*
 * Checks the purchase path that Unity starts with U3DActivity.startPay. When no activity handles
 * the purchase intent, the game is told the payment failed. When a handler is registered, the
 * purchase intent carries the SKU, and a RESULT_OK result leads to a success answer and a consumed
 * item. Answers are read through Game from the messages that reached the game.
 */
package com.quabezo.tdragoncbt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Test
    public void payWithoutAStoreAnswersUnpaid() throws Exception {
        Game.launch();

        U3DActivity.startPay("gem_100");
        Game.idle();

        JSONObject pay = Game.answer("OnPayNotify");
        assertFalse(pay.getBoolean("success"));
        assertEquals("1234567", pay.getString("key"));
        assertFalse(Game.logged("TrivialDrive", "Consumption successful. Provisioning."));
    }

    @Test
    public void paidPurchaseAnswersSuccessAndIsConsumed() throws Exception {
        U3DActivity activity = Game.launch().get();
        // this test plays the store: an activity that answers the purchase intent
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Buy");
        // Registering a component with a purchase-action filter lets the package manager resolve
        // the purchase intent, so startPay launches it for a result instead of answering failure.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(IabHelper.ACTION_PURCHASE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        U3DActivity.startPay("gem_100");
        Game.idle();
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("gem_100", buy.intent.getStringExtra(IabHelper.EXTRA_SKU));
        // Nothing reaches the game until the purchase activity returns its result.
        assertNull(Game.sent("OnPayNotify"));
        // The purchase intent is handed back as the result, with null data.
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, null);

        assertTrue(Game.answer("OnPayNotify").getBoolean("success"));
        assertTrue(Game.logged("TrivialDrive", "Consumption successful. Provisioning."));
    }
}
