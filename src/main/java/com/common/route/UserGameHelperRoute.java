/*
 * An eager, stateless singleton that passes the online-parameter load state code unchanged to the
 * GameCallback singleton, on the caller's thread.
 */
package com.common.route;

import game.callback.GameCallback;

/**
 * Routes SDK results to the game callbacks.
 */
public class UserGameHelperRoute {
    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    public void onlineParamLoadStateCallBack(int code) {
        GameCallback.getInstance().onOnlineParamLoadState(code);
    }
}
