/*
 * Checks that once MainGameAct starts, GameCallback sends each event to the engine as a JSON
 * string of id and data, in call order. It also checks that the implementation and the login code
 * depend on the app type: in the game app type a login result of -1 arrives as code 0, while in
 * the U3D type it stays -1. The app type is a static setting, so @After restores C_GAME_APP.
 */
package game.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.common.common.AppType;
import com.common.game.MainGameAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import app.helper.UserAppHelper;
import support.Boot;
import support.SdkTestBase;

public class GameCallbackTest extends SdkTestBase {

    @After
    public void restoreAppType() {
        UserAppHelper.setAppType(AppType.C_GAME_APP);
    }


    @Test
    public void callbacksReachTheEngineThroughMainGameAct() throws Exception {
        Robolectric.buildActivity(MainGameAct.class).setup();
        GameCallback callback = GameCallback.getInstance();
        assertSame(GameAppCallback.class, callback.getClass());
        callback.onRewardVideoButtonState(3);
        callback.onGetFailedOrdersByPlat(List.of(Map.of("orderId", "o1")));
        callback.onAppEnterForeground();
        callback.onAppEnterBackground();
        callback.onLoginCallback(-1, "u");
        List<String> sent = Boot.engineCallbacks();
        // Only the first four messages are compared as whole strings; the login message is parsed,
        // since only its code is checked.
        assertEquals(List.of("{\"id\":\"66\",\"data\":{\"status\":3}}",
                "{\"id\":\"27\",\"data\":[{\"orderId\":\"o1\"}]}",
                "{\"id\":\"87\",\"data\":null}", "{\"id\":\"88\",\"data\":null}"), sent.subList(0, 4));
        assertEquals(0, new JSONObject(sent.get(4)).getJSONObject("data").getInt("code"));
    }

    @Test
    public void u3dAppUsesPayCallbackAndKeepsLoginCode() throws Exception {
        UserAppHelper.setAppType(AppType.U3D_GAME_APP);
        Robolectric.buildActivity(MainGameAct.class).setup();
        GameCallback callback = GameCallback.getInstance();
        assertSame(PayCallbackImpl.class, callback.getClass());
        callback.onLoginCallback(-1, "u");
        JSONObject sent = new JSONObject(Boot.engineCallbacks().get(0));
        assertEquals("11", sent.getString("id"));
        assertEquals(-1, sent.getJSONObject("data").getInt("code"));
    }
}
