// Stands in for the network library the project calls as com.android.volley
// (the maker's own variant, served by no registry).
package com.android.volley;

public final class VolleySingleton {

    private static volatile RequestIntercepter intercepter;

    private VolleySingleton() {
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static RequestIntercepter getIntercepter() {
        return intercepter;
    }

    // Keys of the gateway's framework encryption. That encryption is not reproduced here
    // (there is no gateway), so the keys are not used.
    public static void initEncryptionData(String appId, String key, String publicKey) {
    }
}
