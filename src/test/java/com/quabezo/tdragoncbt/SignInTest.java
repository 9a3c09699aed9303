/*
 * Exercises Unity's account calls on U3DActivity in an app freshly launched for each test: login,
 * logout, issuing a transfer code and redeeming it. Each call goes through call, which idles the
 * main looper so the posted answer lands, then parses the last message sent to the named game
 * method.
 */
package com.quabezo.tdragoncbt;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void launch() {
        Game.launch();
    }

    private static JSONObject call(Runnable unityCall, String answer) throws Exception {
        unityCall.run();
        Game.idle();
        return Game.answer(answer);
    }

    @Test
    public void loginAnswersNameTokenAndUid() throws Exception {
        JSONObject login = call(U3DActivity::login, "OnLoginNotify");

        assertTrue(login.getBoolean("success"));
        assertFalse(login.getString("name").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("uid").isEmpty());
    }

    @Test
    public void logoutSucceedsOnceThenFails() throws Exception {
        String uid = call(U3DActivity::login, "OnLoginNotify").getString("uid");

        // The first logout returns the signed-in uid as msg; a second logout finds no session and
        // fails.
        JSONObject first = call(U3DActivity::logout, "OnLogoutNotify");
        assertTrue(first.getBoolean("success"));
        assertEquals(uid, first.getString("msg"));
        assertFalse(call(U3DActivity::logout, "OnLogoutNotify").getBoolean("success"));
    }

    @Test
    public void getTransferCodeFailsWhenSignedOut() throws Exception {
        // Logging out first ensures there is no session when the transfer code is requested.
        call(U3DActivity::logout, "OnLogoutNotify");

        assertFalse(call(U3DActivity::getTransferCode, "OnGetTransferCodeNotify").getBoolean("success"));
    }

    @Test
    public void transferCodeMovesTheDeviceToItsAccountOnce() throws Exception {
        String a = call(U3DActivity::login, "OnLoginNotify").getString("uid");
        JSONObject issued = call(U3DActivity::getTransferCode, "OnGetTransferCodeNotify");
        assertEquals(a, issued.getString("udid"));
        String code = issued.getString("code");
        call(U3DActivity::logout, "OnLogoutNotify");
        // Signing in again gives uid b, the account the code will be redeemed on.
        String b = call(U3DActivity::login, "OnLoginNotify").getString("uid");

        // Redeeming moves the device from the current account b to a, the account that issued the
        // code.
        JSONObject verified = call(() -> U3DActivity.verifyTransferCode(code), "OnVerifyTransferCodeNotify");
        assertTrue(verified.getBoolean("success"));
        assertEquals(code, verified.getString("code"));
        assertEquals(b, verified.getString("old_uid"));
        assertEquals(a, verified.getString("new_uid"));

        // The same code cannot be redeemed twice, and the refusal carries an ec field.
        JSONObject again = call(() -> U3DActivity.verifyTransferCode(code), "OnVerifyTransferCodeNotify");
        assertFalse(again.getBoolean("success"));
        assertTrue(again.has("ec"));
    }
}
