/*
 * Receives log lines and event maps forwarded by SamplingManager.
 */
package sampling;

import java.util.HashMap;

public interface SamplingCallback
{
	void onLog(String logTag, String errorMessage);
	
	void onEvent(HashMap<String, Object> data);
}
