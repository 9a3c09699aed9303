// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.entity;

/** A transfer code issued for an account. */
public class ProduceTransform {
    private final String rktransid;
    private final String rkuid;
    private final long lasttime;

    public ProduceTransform(String rktransid, String rkuid, long lasttime) {
        this.rktransid = rktransid;
        this.rkuid = rkuid;
        this.lasttime = lasttime;
    }

    public String getRktransid() {
        return rktransid;
    }

    public String getRkuid() {
        return rkuid;
    }

    public long getLasttime() {
        return lasttime;
    }
}
