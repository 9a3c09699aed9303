// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
// Accounts and transfer codes are kept in memory; signing in with nobody signed in makes a guest account.
package com.valtaren.libs.platform;

import android.app.Activity;

import com.valtaren.libs.callback.ProduceTransformCallback;
import com.valtaren.libs.callback.RKLibInitCallback;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.callback.TransformCallback;
import com.valtaren.libs.entity.ProduceTransform;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.Transform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RKPlatformManager {
    public static final int ERROR_NOT_LOGGED_IN = 1;
    public static final int ERROR_INVALID_CODE = 2;

    private static final RKPlatformManager manager = new RKPlatformManager();

    private final Map<String, RKUser> users = new HashMap<>();
    /** Codes issued and not used yet. */
    private final Map<String, ProduceTransform> codes = new HashMap<>();
    private RKUser current;

    public static RKPlatformManager getManager() {
        return manager;
    }

    public void rkInit(Activity activity, RKLibInitCallback callback) {
        callback.onInitSuccess();
    }

    public void rkLogin(Activity activity, RKLoginCallback callback) {
        if (current == null) {
            String uid = String.valueOf(100000 + users.size());
            current = new RKUser(uid, "guest" + uid, UUID.randomUUID().toString());
            users.put(uid, current);
        }
        callback.onSuccess(current);
    }

    public void rkLogout(Activity activity, RKLogoutCallback callback) {
        if (current == null) {
            callback.onFail("not logged in");
            return;
        }
        String uid = current.getUid();
        current = null;
        callback.onSuccess(uid);
    }

    public void rkGetTransform(Activity activity, ProduceTransformCallback callback) {
        if (current == null) {
            callback.onFailed(ERROR_NOT_LOGGED_IN);
            return;
        }
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        ProduceTransform pt = new ProduceTransform(code, current.getUid(), System.currentTimeMillis());
        codes.put(code, pt);
        callback.onSuccess(pt);
    }

    public void rkSetTransform(Activity activity, String code, TransformCallback callback) {
        ProduceTransform pt = code == null ? null : codes.remove(code);
        if (pt == null) {
            callback.onFail(ERROR_INVALID_CODE);
            return;
        }
        String oldUid = current == null ? null : current.getUid();
        current = users.get(pt.getRkuid());
        callback.onSuccess(new Transform(code, oldUid, current.getUid()));
    }

    public void rkOnPause(Activity activity) {
    }

    public void rkOnResume(Activity activity) {
    }

    public void rkOnDestroy(Activity activity) {
    }
}
