// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.callback;

public interface RKLogoutCallback {
    void onSuccess(String uid);
    void onFail(String failMsg);
}
