// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.entity;

/** A transfer code used: the device moved from the old account to the new one. */
public class Transform {
    private final String rkTrans;
    private final String oldUid;
    private final String newUid;

    public Transform(String rkTrans, String oldUid, String newUid) {
        this.rkTrans = rkTrans;
        this.oldUid = oldUid;
        this.newUid = newUid;
    }

    public String getRkTrans() {
        return rkTrans;
    }

    public String getOldUid() {
        return oldUid;
    }

    public String getNewUid() {
        return newUid;
    }
}
