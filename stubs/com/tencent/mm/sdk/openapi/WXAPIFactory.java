/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, WeChat Pay), a billing service not rebuilt here.
 * sendReq never pays: it keeps the request in SENT and answers false. Nothing but a test's own
 * code may read or change that.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                return false;
            }
        };
    }
}
