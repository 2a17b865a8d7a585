/*
 * One static entry point that asks OnlineConfigManager to refresh the config.
 */
package bootstrap;

import app.ralvovia.OnlineConfigManager;

/**
 * Starts the online config.
 */
public class Bootstrap {
    public static void init() {
        OnlineConfigManager.getInstance().refresh();
    }
}
