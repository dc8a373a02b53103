// Stand-in for the okhttputils library, which Maven does not serve: the entry point the app
// calls, handing every request on to OkHttp.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient sClient;

    /**
     * Sets the client every later request goes through.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        sClient = okHttpClient;
    }

    /**
     * Starts a form POST.
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * The client given to initClient, or a default one if initClient was never called.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
