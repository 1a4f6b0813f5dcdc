/* Stand-in for the Youzan shop SDK (com.youzan.sdk), a sign-in service not rebuilt here. */
package com.youzan.sdk;

public class YouzanUser {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
