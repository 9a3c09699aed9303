// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.callback;

import com.valtaren.libs.entity.Transform;

public interface TransformCallback {
    void onSuccess(Transform transform);
    void onFail(int errorCode);
}
