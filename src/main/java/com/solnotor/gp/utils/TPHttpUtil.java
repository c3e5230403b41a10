/*
 * Sends form-encoded POST requests through one shared OkHttp client and hands each outcome to a
 * TPCallBack on the main thread, so callbacks may touch views. A network failure and a body that
 * cannot be read both arrive as onError. Any HTTP status, including error codes, arrives as
 * onResponse with the body text.
 */
package com.solnotor.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TPHttpUtil {
    /**
     * One static client lets all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** A form POST; the answer's body or the failure comes back on the main thread. */
    public static void post(String url, Map<String, String> params, final TPCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // OkHttp calls this on a background thread, so the callback is posted to the main
                // looper; the id passed is always 0.
                mainHandler.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    mainHandler.post(() -> callBack.onResponse(body, 0));
                } catch (IOException e) {
                    // A failed body read goes through the same main-thread error path as a network
                    // failure.
                    onFailure(call, e);
                }
            }
        });
    }
}
