/*
 * The only step of init is one log line written through the given config, naming the package and
 * the config's debug flag; a null config throws.
 */
package com.common.common.store;

import android.content.Context;

import store.StoreConfig;

/**
 * Start of the store: reports through the configuration it is given.
 */
public class CMStore {
    private static final String TAG = "COM-CMStore";

    public static void init(Context ctx, StoreConfig config) {
        config.log(TAG, "init, package:" + ctx.getPackageName() + ", debug:" + config.isDebug());
    }
}
