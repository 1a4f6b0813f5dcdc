/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: a small working
 * HTTP client on HttpURLConnection. Requests run on a background thread; every callback is
 * delivered on the main looper, as the real library does.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        request(callBack, () -> {
            HttpURLConnection conn = open(url);
            // The method argument is ignored and every send is a POST, unlike xUtils, which uses
            // the given method.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = (params == null ? "" : params.encode()).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            check(conn);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            copy(conn.getInputStream(), buf, -1, null);
            return new ResponseInfo<String>(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    /**
     * autoResume and autoRename are ignored here: the file is always written from the start under
     * target, while xUtils can resume a partial file and rename it from the response.
     */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        request(callBack, () -> {
            HttpURLConnection conn = open(url);
            check(conn);
            File file = new File(target);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(conn.getInputStream(), out, conn.getContentLengthLong(), callBack);
            }
            return new ResponseInfo<File>(file);
        });
    }

    private interface Task<T> {
        ResponseInfo<T> call() throws IOException, HttpException;
    }

    /** onStart on the main looper, the task on a worker, then onSuccess or onFailure on the main looper. */
    private static <T> void request(final RequestCallBack<T> callBack, final Task<T> task) {
        MAIN.post(callBack::onStart);
        POOL.execute(() -> {
            try {
                success(callBack, task.call());
            } catch (HttpException e) {
                failure(callBack, e);
            } catch (IOException e) {
                failure(callBack, new HttpException(0, e.toString()));
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    private static void check(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
    }

    private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<File> callBack)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        int n;
        try (InputStream input = in) {
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
                current += n;
                if (callBack != null && total > 0) {
                    final long done = current;
                    MAIN.post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                }
            }
        }
    }

    private static <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void failure(final RequestCallBack<T> callBack, final HttpException e) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
