// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.callback;

import com.valtaren.libs.entity.RKUser;

public interface RKLoginCallback {
    void onSuccess(RKUser user);
    void onFail(String failMsg);
    void onCancel();
}
