/*
 * Holds public static log tag strings, each produced by StringDecoder when the class loads, plus
 * two helpers that forward a message to the LogService singleton at info or warn level. Both
 * helpers check the private enabled flag first, so a message is passed on only while it is true.
 */
package config;

import app.channel.LogService;

import codec.StringDecoder;

public class LogConfig
{
	public static String logTagDebug = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagInfo = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagWarn = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagError = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagVerbose = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagTrace = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagUpload = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagSession = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagConfig = StringDecoder.decode(new byte[]{}, new byte[]{});
	public static String logTagFlush = StringDecoder.decode(new byte[]{}, new byte[]{});
	
	private static String logTagPrivate = StringDecoder.decode(new byte[]{}, new byte[]{});
	
	/**
	 * Gate read on every logInfo and logWarn call; it starts false.
	 */
	private static boolean enabled = false;
	
	public static void logInfo(String message)
	{
		if (enabled)
			LogService.getInstance().info(message);
	}
	
	public static void logWarn(String message)
	{
		if (enabled)
			LogService.getInstance().warn(message);
	}
}
