// Stand-in for the okhttputils library, which Maven does not serve: collects a form POST's url
// and parameters.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostFormBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A later value for the same key replaces the earlier one. A null value (an id the screen
     * does not have) sends no parameter.
     */
    public PostFormBuilder addParams(String key, String val) {
        if (val != null) {
            params.put(key, val);
        }
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, params);
    }
}
