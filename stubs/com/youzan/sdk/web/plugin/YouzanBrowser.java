/* Stand-in for the Youzan shop SDK's browser: a WebView whose pageGoBack walks its history. */
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class YouzanBrowser extends WebView {
    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Goes one page back and answers true, or answers false when there is no page to go back to. */
    public boolean pageGoBack() {
        if (!canGoBack()) return false;
        goBack();
        return true;
    }
}
