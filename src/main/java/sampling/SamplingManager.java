/*
 * Decides once per init call whether this session is sampled and keeps the flags in static fields.
 * Log and event calls are forwarded to the listener given to init and dropped while none is set,
 * so init must run first for its own messages to arrive.
 */
package sampling;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

@RestrictTo(value={RestrictTo.Scope.LIBRARY})
public class SamplingManager
{
	private static SamplingCallback listener;
	public static boolean enabled = false;
	public static boolean sampled = false;
	public static long sampleTimeMillis = 0;
	
	// A rate of N selects roughly one in N sessions; non-positive rates never sample.
	private static boolean shouldSample(String samplingRate)
	{
		int sampleRate = parseRate(samplingRate, 0);
		if (sampleRate <= 0)
			return false;
		// For example a rate string of 2.3 rounds to 3, and nextInt(3) returns 0 about one time in
		// three.
		return new Random().nextInt(sampleRate) == 0;
	}
	
	public static void log(String errorMessage)
	{
		if (listener != null)
		{
			listener.onLog("", errorMessage);
		}
	}
	
	public static void init(boolean enabled, String samplingRate, SamplingCallback listener)
	{
		SamplingManager.enabled = enabled;
		SamplingManager.listener = listener;
		
		log("初始化CMWorkManager, samplingRate:" + samplingRate);
		boolean sampled = shouldSample(samplingRate);
		if (sampled)
		{
			sampleTimeMillis = System.currentTimeMillis();
			log("");
		}
		SamplingManager.sampled = sampled;
	}
	
	public static void reportEvent(HashMap<String, Object> data)
	{
		if (listener != null)
		{
			listener.onEvent(data);
		}
	}
	
	// Rounds the parsed rate up; unparsable or empty input keeps the default.
	private static int parseRate(String samplingRate, int defaultRate)
	{
		if (!TextUtils.isEmpty(samplingRate))
		{
			try
			{
				// A string like NaN parses but casts to 0, so sampling stays off.
				defaultRate = (int)Math.ceil(Double.valueOf(samplingRate));
			}
			catch (Exception ignored)
			{
			
			}
		}
		
		return defaultRate;
	}
}
