package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for okhttputils' StringCallback (com.zhy okhttputils is not served): only the two
 * callbacks the app implements. The request itself is made with okhttp3 by
 * welnonor.com.gktapp.common.utils.Statictis_Query_Utils, which calls these on the main thread.
 */
public abstract class StringCallback {
    /** The request failed; call is null when no request could be built. */
    public abstract void onError(Call call, Exception e, int id);

    /** The reply body as text. */
    public abstract void onResponse(String response, int id);
}
