/*
 * Turns game payment and platform events into callbacks for the host activity: each event method
 * logs, packs its values into a HashMap under a short numeric tag string, and hands it to
 * sendCallback. sendCallback and sendListResult fetch the current host from ActivityDelegate, cast
 * it to MainGameAct and drop the call when no host is set. Several overrides simply return fixed
 * values.
 */
package game.callback;

import com.common.game.MainGameAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.ActivityDelegate;

public class PayCallbackImpl extends GameCallback
{
	@Override
	public void sendRawMessage(String orderId)
	{
		log("startNewOrderCallback(23), orderId:" + orderId);
		HashMap<String, Object> map = new HashMap<>(2);
		map.put("orderId", orderId);
		sendCallback("23", map);
	}

	@Override
	public void initPlatform()
	{
		log("");
		sendCallback("84", null);
	}

	@Override
	public int convertCode(int code)
	{
		return 0;
	}

	@Override
	public void sendListResult(String callbackId, List<Map<String, String>> list)
	{
		MainGameAct activity = (MainGameAct) ActivityDelegate.getInstance().getHost();
		if (activity != null)
			activity.commonCallbackByList(callbackId, list);
	}

	@Override
	public void sendStatus(String orderId, int errorCode, String msg)
	{
		log("payFailedCallback(25), orderId:" + orderId + ",erroMsg:" + msg);
		HashMap<String, Object> map = new HashMap<>(4);
		map.put("orderId", orderId);
		// An errorCode of -1 leaves the key out of the map, so the host sees only orderId and msg.
		if (errorCode != -1)
		{
			map.put("errorCode", errorCode);
		}
		map.put("msg", msg);
		this.sendCallback("25", map);
	}

	@Override
	public void sendCallback(String tag, HashMap<String, Object> map)
	{
		// The cast throws ClassCastException if the host is a different activity type; a null host
		// passes the cast and is skipped.
		MainGameAct activity = (MainGameAct)ActivityDelegate.getInstance().getHost();
		if (activity != null)
			activity.commonCallbackByMap(tag, map);
	}

	@Override
	public int sendResult(int code, String data)
	{
		return 0;
	}

	@Override
	public void setCallState(int callState)
	{
		onVideoPlayFlag(callState, 1);
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public int getPlatformCode()
	{
		return 0;
	}

	@Override
	public int getStatus()
	{
		return 0;
	}

	@Override
	public void notifyPair(String orderId, String json)
	{
		log("platSucceedCallback(24), orderId:" + orderId + ",json:" + json);
		HashMap<String, Object> map = new HashMap<>(4);
		map.put("orderId", orderId);
		map.put("json", json);
		this.sendCallback("24", map);
	}
}
