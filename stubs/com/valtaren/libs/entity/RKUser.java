// Stand-in for the publisher's sign-in SDK (com.valtaren.libs): the sign-in service is not rebuilt.
package com.valtaren.libs.entity;

public class RKUser {
    private final String uid;
    private final String userName;
    private final String token;

    public RKUser(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
