// Stand-in for the Kuaishou ad SDK, which Maven does not serve: a plain stand-in whose init
// starts no ad service.
package com.kwad.sdk;

import android.content.Context;

public class KsAdSDK {
    public static void init(Context context, SdkConfig config) {
    }
}
