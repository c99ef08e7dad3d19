/*
 * Sends GET requests through one shared OkHttpClient with enqueue. Every outcome is posted to a
 * main-looper Handler, so the callback always runs on the UI thread. Each request ends in exactly
 * one onResponse or onError.
 */
package welnonor.com.gktapp.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP queries of the statistics/grid services.
 */
public class Statictis_Query_Utils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url with the parameters as query string; the body text (or the failure) is handed to
     * the callback on the main thread. A reply other than 2xx counts as a failure.
     */
    public static void queryDataFromUrl(String url, Map<String, String> params, final StringCallback callback) {
        final Call call;
        try {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, which the catch
            // below turns into an error.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // OkHttp encodes each name and value and appends them in map order.
                    builder.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            call = client.newCall(new Request.Builder().url(builder.build()).get().build());
        } catch (final IllegalArgumentException e) {
            // A bad URL is still reported later on the main thread, never on the caller's stack,
            // and with a null call.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The id passed to the callback is always 0.
                    callback.onError(null, e, 0);
                }
            });
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(c, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call c, Response response) {
                String body = null;
                IOException error = null;
                try {
                    // Successful means a status code from 200 to 299.
                    if (response.isSuccessful()) {
                        // Reads the whole body into memory as one string.
                        body = response.body().string();
                    } else {
                        error = new IOException("request failed with code " + response.code());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    // Closes the response in every branch, which frees its connection.
                    response.close();
                }
                // Copied into final locals so the posted Runnable can use them.
                final String text = body;
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only one of the two callbacks runs: an error wins, and otherwise the
                        // body text is delivered.
                        if (failure != null) {
                            callback.onError(c, failure, 0);
                        } else {
                            callback.onResponse(text, 0);
                        }
                    }
                });
            }
        });
    }
}
