/*
 * Runs the whole start against a local config server and prints what it produced instead of
 * asserting. The server starts before the class, and volley.rewrite redirects the online-config
 * host to it because UserApp begins the fetch while booting; the property's earlier value is put
 * back afterwards. The test launches MainGameAct and pumps the main looper until an engine
 * callback with id 83 appears or 20 s pass. It then reports the content view, channel, config
 * state and params, the engine callbacks, and the event-tracker lines written on exit.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.game.MainGameAct;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.channel.AppExitHandler;
import app.channel.ChannelUtil;
import app.ralvovia.OnlineConfigManager;
import app.statistics.StatisticHelper;
import configserver.ConfigServer;

import support.Boot;

/**
 * The start, with this example in the game's part (its com.example.game.GameAct sets the content
 * view): the config-server stand-in answers the online config on 127.0.0.1. Run it with
 * mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static ConfigServer server;
    /**
     * Holds the earlier value of volley.rewrite, or null if it was unset; stopConfigServer
     * restores it.
     */
    private static String rewrite;

    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Sends Robolectric's android.util.Log output to the console.
        ShadowLog.stream = System.out;
        server = new ConfigServer(0, "stubs/config-server/config-data.json");
        server.start();
        // Before the app boots: UserApp starts the online-config fetch.
        rewrite = System.setProperty("volley.rewrite", "https://cfg-server.example:8608=" + server.url());
    }

    @AfterClass
    public static void stopConfigServer() {
        if (rewrite == null) {
            System.clearProperty("volley.rewrite");
        } else {
            System.setProperty("volley.rewrite", rewrite);
        }
        server.stop();
    }


    @Test
    public void start() throws Exception {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        long end = System.currentTimeMillis() + 20_000;
        // The loop never fails on timeout; the printout then shows whatever arrived. Idling the
        // looper runs work posted to the main thread.
        while (!Boot.engineCallbacks().toString().contains("\"id\":\"83\"") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        OnlineConfigManager config = OnlineConfigManager.getInstance();
        ViewGroup content = act.findViewById(android.R.id.content);
        List<String> result = new ArrayList<>();
        result.add("content view:  " + ((TextView) content.getChildAt(0)).getText());
        result.add("channel:       " + ChannelUtil.getInstance().getChannel());
        result.add("config loaded: " + config.isCacheValid() + ", version " + config.getConfigVersion());
        for (String key : new String[]{"welcome_text", "max_level", "daily_bonus", "shop_layout"}) {
            result.add("param " + key + " = " + config.getParam(key));
        }
        result.add("callbacks to the engine: " + Boot.engineCallbacks());
        // The game reports its run level; the SDK writes out the held events when the app exits.
        StatisticHelper.onAppRunLevel(1);
        // Counting first means only the lines written by onExit are printed.
        int before = ShadowLog.getLogsForTag("COM-EventTracker").size();
        AppExitHandler.onExit(RuntimeEnvironment.getApplication());
        List<ShadowLog.LogItem> statistics = ShadowLog.getLogsForTag("COM-EventTracker");
        for (ShadowLog.LogItem item : statistics.subList(before, statistics.size())) {
            result.add("statistics " + item.msg);
        }
        System.out.println("\n===== start example =====\n" + String.join("\n", result));
    }
}
