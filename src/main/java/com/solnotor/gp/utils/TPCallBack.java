/*
 * Receives an HTTP request's outcome: a failure with its call, or the body text.
 */
package com.solnotor.gp.utils;

import okhttp3.Call;

public abstract class TPCallBack {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
