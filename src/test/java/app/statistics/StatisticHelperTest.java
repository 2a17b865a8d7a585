/*
 * Checks how StatisticHelper's reports reach EventTracker: the order of events, the per-name and
 * per-game counts, sampling and filter lists from online config, the last event carried in
 * app_background, and events sent to attribution only. Events are read back by clearing ShadowLog,
 * calling a flush, and parsing the COM-EventTracker lines that are JSON. Reports that go through
 * StatisticHelper's executor are waited on before the flush, so the order of events holds.
 */
package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.channel.AppExitHandler;
import app.helper.UserAppHelper;
import app.ralvovia.CommonParamsProvider;

import com.common.common.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.Boot;
import support.OnlineCache;
import support.SdkTestBase;

public class StatisticHelperTest extends SdkTestBase {
    private static Application app() {
        return UserAppHelper.getApplication();
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Arguments come in key, value pairs; an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The events EventTracker logs when it is flushed. */
    private static List<JSONObject> flushed() throws Exception {
        return flushedBy(EventTracker::flush);
    }

    private static List<JSONObject> flushedBy(Runnable flush) throws Exception {
        ShadowLog.clear();
        flush.run();
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("COM-EventTracker")) {
            // Only lines that begin with "{" are events; summary lines such as "flush 2 events"
            // are skipped.
            if (item.msg.startsWith("{")) events.add(new JSONObject(item.msg));
        }
        return events;
    }

    private static List<String> lastLogs(String tag, int count) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        // Returns fewer than count messages when the tag has fewer, and an empty list when it has
        // none.
        return msgs.subList(Math.max(0, msgs.size() - count), msgs.size());
    }

    private static List<String> names(List<JSONObject> events) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) names.add(e.getString("event"));
        return names;
    }

    private static JSONObject props(List<JSONObject> events, String name) throws Exception {
        for (JSONObject e : events) if (e.getString("event").equals(name)) return e.getJSONObject("properties");
        // null when no event has that name.
        return null;
    }

    @Test
    public void gameEventsReachEventTrackerAndTheExitFlush() throws Exception {
        StatisticHelper.reportEvent("start", map("game_name", "Word Hunt"));
        StatisticHelper.reportEvent("start", map("game_name", "Word Hunt"));
        // Waiting on an empty task sent after the two queued reports lets them run before the next
        // calls.
        StatisticHelper.getExecutor().submit(() -> { }).get();
        StatisticHelper.reportEventJson("game_start", "{\"game_name\":\"Word Hunt\",\"mode_name\":\"m\",\"mode_level\":3}");
        StatisticHelper.reportEventNow("hint_used", map("step", 2));
        StatisticHelper.onEnterBackground(app());

        List<JSONObject> events = flushedBy(() -> AppExitHandler.onExit(app()));
        assertEquals(List.of("start", "start", "game_start", "hint_used", "app_background"), names(events));
        // total_count counts reports of the same name: the first "start" is 1 and the second is 2.
        assertEquals(1, events.get(0).getJSONObject("properties").getInt("total_count"));
        assertEquals(2, events.get(1).getJSONObject("properties").getInt("total_count"));
        assertEquals(1, props(events, "game_start").getInt("total_count"));
        JSONObject background = props(events, "app_background");
        // app_background carries the properties of the last event, here hint_used with step 2.
        assertEquals(2, background.getInt("step"));
    }

    @Test
    public void countsFollowGamesModesAndLevels() throws Exception {
        StatisticHelper.reportEventNow("start", map("game_name", "g1"));
        StatisticHelper.reportEventNow("gaming", map("game_name", "g1"));
        StatisticHelper.reportEventNow("mode_start", map("game_name", "g1", "mode_name", "m1"));
        StatisticHelper.reportEventNow("mode_start", map("game_name", "g1", "mode_name", "m1"));
        StatisticHelper.reportEventNow("mode_gaming", map("game_name", "g1", "mode_name", "m1"));
        StatisticHelper.reportEventNow("game_start", map("game_name", "g1", "mode_name", "m1", "mode_level", "2"));
        StatisticHelper.reportEventNow("game_continue", map("game_name", "g1", "mode_name", "m1", "mode_level", 2));
        List<JSONObject> events = flushed();
        // The start counts are, in order: start 1 and gaming 1; the two mode_start reports 1 and
        // 2; mode_gaming 2, the same as the mode count; game_start 1; and game_continue 1, the
        // count for level 2.
        int[] counts = {1, 1, 1, 2, 2, 1, 1};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(i + "", counts[i], events.get(i).getJSONObject("properties").getInt("total_count"));
        }
        assertEquals(2, SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", "g1_m1", 0));
        // The level key is built the same for "2" and 2, so both reports count under g1_m1_2.
        assertEquals(1, SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", "g1_m1_2", 0));
        assertEquals(map("game_name", "g1", "mode_name", "m1", "mode_level", 2), EventFilter.getInstance().getGameInfo());

        StatisticHelper.reportEventNow("start", map("game_name", "g2"));
        // Starting another game resets the mode to "undefine" and the level to 0.
        assertEquals(map("game_name", "g2", "mode_name", "undefine", "mode_level", 0), EventFilter.getInstance().getGameInfo());
    }

    @Test
    public void samplingRatiosAndEventFilterFromOnlineConfig() throws Exception {
        SharedPreferencesUtil.getInstance().setInt(app(), "app_user_ratio", 30);
        // With the user's ratio at 30, ui_open is kept while game_behavior is dropped, "blocked"
        // is removed by nds_event_filter, and ad reports come out unsampled.
        OnlineCache.store("{\"UIAndElementRatio\":\"30\",\"AdReportRatio\":\"29\",\"nds_event_filter\":\"[\\\"blocked\\\"]\"}");
        StatisticHelper.reportEventNow("ui_open", map("ui", "shop"));
        StatisticHelper.reportEventNow("game_behavior", map("a", 1));
        StatisticHelper.reportEventNow("blocked", map("a", 1));
        StatisticHelper.reportEventNow("allowed", map("a", 1));
        assertEquals(List.of("ui_open", "allowed"), names(flushed()));
        assertFalse(EventFilter.getInstance().isAdReportSampled());

        // A fetched config replaces the filter list, so "blocked" now passes and "allowed" is
        // dropped.
        Boot.fetchConfig("{\"nds_event_filter\":\"[\\\"allowed\\\"]\"}", "h2");
        StatisticHelper.reportEventNow("blocked", map("a", 1));
        StatisticHelper.reportEventNow("allowed", map("a", 1));
        assertEquals(List.of("blocked"), names(flushed()));
    }

    @Test
    public void lastEventSkipsSdkEventsOtherPlatformsAndTheOnlineFilter() throws Exception {
        StatisticHelper.reportEventNow("level_up", map("lv", 4));
        // The list is split on commas with the spaces trimmed, so "skip_me" is matched.
        OnlineCache.store("{\"last_event_filter\":\"skip_me , other\"}");
        StatisticHelper.reportEventNow("app_home", map());
        StatisticHelper.reportEventNow("skip_me", map());
        StatisticHelper.reportEventNow("app_open", map());
        StatisticHelper.reportEventNow("attribution_only", map(), 3);
        // app_home and app_open, the filtered skip_me, and the report to platform 3 alone do not
        // change the last event.
        assertEquals("level_up", EventFilter.getInstance().getLastEvent());

        StatisticHelper.onEnterBackground(app());
        JSONObject background = props(flushed(), "app_background");
        assertEquals("level_up", background.getString("last_event"));
        assertEquals(4, background.getInt("lv"));
    }

    @Test
    public void attributeFlagPlatformsAndPlainEvents() throws Exception {
        // An empty key holding true, as text or as a Boolean, flags the event for attribution and
        // is removed from the properties that are sent.
        StatisticHelper.reportEventNow("buy", map("", "true", "sku", "x"), 1, 3);
        StatisticHelper.reportEventNow("attributed_only", map("", true), 3);
        StatisticHelper.reportEventWithAttribute("extra_only", map("k", "v"), true, 4);
        StatisticHelper.reportEventNow("no_props", null);
        StatisticHelper.reportEventJson("bad_json", "not json");
        StatisticHelper.onEvent(app(), "with_label", map("label", "l1"));
        StatisticHelper.onEvent(app(), "without_map", null);
        assertEquals(List.of("buy {sku=x}", "attributed_only {}"), lastLogs("COM-AttributionReporter", 2));
        assertEquals(List.of("extra_only {k=v}"), lastLogs("COM-ExtraAttribution", 1));
        List<JSONObject> events = flushed();
        // attributed_only and extra_only went only to their other platforms, bad_json was dropped
        // as it is not JSON, and onEvent with a null map sends nothing; a null map for
        // reportEventNow gives empty properties.
        assertEquals(List.of("buy", "no_props", "with_label"), names(events));
        assertEquals("{\"sku\":\"x\"}", props(events, "buy").toString());
        assertEquals(0, props(events, "no_props").length());
    }

    @Test
    public void runLevelAndForegroundAfterBackground() throws Exception {
        StatisticHelper.onAppRunLevel(5);
        StatisticHelper.onEnterBackground(app());
        StatisticHelper.onAppForeground();
        // onAppForeground reports through the executor, so the test waits for it before the flush.
        StatisticHelper.getExecutor().submit(() -> { }).get();
        List<JSONObject> events = flushed();
        assertEquals(List.of("app_run_level", "app_background", "app_foreground"), names(events));
        assertEquals(5, props(events, "app_run_level").getInt("level"));
        long duration = props(events, "app_foreground").getLong("background_duration");
        // background_duration is the time between the two calls: at least 0 and well under a
        // minute here.
        assertTrue("" + duration, duration >= 0 && duration < 60_000);
    }

    @Test
    public void userPropertiesGoIntoTheConfigRequest() {
        EventFilter.getInstance().setProperties("{\"vip\":\"gold\"}");
        // Properties set on EventFilter are merged into the config request parameters, next to the
        // hash sent as cache_code.
        Map<String, Object> params = new CommonParamsProvider().buildParams(app(), "h1");
        assertEquals("gold", params.get("vip"));
        assertEquals("h1", params.get("cache_code"));
        EventFilter.getInstance().setProperties("not json");
        // Text that is not JSON clears the properties rather than keeping the old ones.
        assertTrue(EventFilter.getInstance().getProperties().isEmpty());
    }

    @Test
    public void usageLevelsRiseOneByOne() {
        List<UsageLevel> levels = UsageLevelTable.getInstance().getLevels();
        assertEquals(30, levels.size());
        for (int i = 0; i < levels.size(); i++) {
            assertEquals(i + 1, levels.get(i).level);
            // Levels run 1 to 30 in order; the first needs 1 second and each later one needs
            // strictly more than the one before.
            assertTrue(i == 0 ? levels.get(0).seconds == 1 : levels.get(i).seconds > levels.get(i - 1).seconds);
        }
    }
}
