package com.quabezo.tdragoncbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valtaren.rekoobisdk.BiManager;
import com.valtaren.rekoobisdk.mode.DbManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Unity's side in the tests: launches the app as Android does and reads what reaches the game. */
public final class Game {
    /** Starts the manifest's launcher activity in a fresh app process (the app's statics reset). */
    public static ActivityController<U3DActivity> launch() {
        DbManager db = ReflectionHelpers.getStaticField(DbManager.class, "manager");
        if (db != null) {
            db.close();
            ReflectionHelpers.setStaticField(DbManager.class, "manager", null);
        }
        U3DActivity.acCount = 0;
        BiManager.getInstance().debug(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<U3DActivity> activity = Robolectric.buildActivity(U3DActivity.class, intent).setup();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until method has been sent to the game, for at most a few seconds. */
    public static String await(String method) throws InterruptedException {
        for (int i = 0; i < 100 && sent(method) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return sent(method);
    }

    /** The last message that reached SDKManager's method, or null. */
    public static String sent(String method) {
        String prefix = "SDKManager." + method + " ";
        String message = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                message = item.msg.substring(prefix.length());
            }
        }
        return message;
    }

    public static JSONObject answer(String method) throws JSONException {
        return new JSONObject(sent(method));
    }

    /** Whether the app logged msg under tag. */
    public static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
