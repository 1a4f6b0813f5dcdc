/* Stand-in for the Youzan shop SDK (com.youzan.sdk). */
package com.youzan.sdk.http.engine;

public class QueryError {
    private final String msg;

    public QueryError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
