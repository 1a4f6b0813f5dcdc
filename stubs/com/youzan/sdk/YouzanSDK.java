/*
 * Stand-in for the Youzan shop SDK (com.youzan.sdk), a sign-in service not rebuilt here:
 * registration answers onSuccess for a user id and onFailed for an empty one.
 */
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

public class YouzanSDK {
    public static void asyncRegisterUser(YouzanUser user, OnRegister callback) {
        String id = user.getUserId();
        if (id == null || id.isEmpty()) {
            callback.onFailed(new QueryError("用户ID不能为空"));
            return;
        }
        callback.onSuccess();
    }

    public static void userLogout(Context context) {
    }
}
