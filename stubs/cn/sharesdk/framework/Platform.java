/*
 * Stand-in for ShareSDK (cn.sharesdk, WeChat sign-in and sharing), a sign-in service that is not
 * rebuilt here. showUser answers with the WeChat profile given by the system properties
 * rufeng.wechat.openid, .nickname, .icon, .gender and .unionid; with no openid set it answers
 * onError with a WechatClientNotExistException, as when WeChat is not installed. share keeps what
 * would reach WeChat in shared and answers onComplete.
 */
package cn.sharesdk.framework;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    /** The last share sent to WeChat. */
    public static ShareParams shared;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.get("openid") != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String openid = System.getProperty("rufeng.wechat.openid", "");
        if (openid.isEmpty()) {
            listener.onError(this, ACTION_USER_INFOR, new WechatClientNotExistException());
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        for (String key : new String[] { "openid", "nickname", "icon", "gender", "unionid" }) {
            String value = System.getProperty("rufeng.wechat." + key, "");
            db.put(key, value);
            res.put(key, value);
        }
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        shared = params;
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
