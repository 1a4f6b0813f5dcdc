/* Stand-in for the Hyphenate chat SDK (com.hyphenate), which no registry serves. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
