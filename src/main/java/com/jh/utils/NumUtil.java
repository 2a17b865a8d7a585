/*
 * Keeps per-key request counts in memory and persists them, together with a play-time total and
 * the current day, in SharedPreferences. initUtil loads the stored values and starts a one-thread
 * scheduler that calls PutData every 10 seconds. Each tick first resets everything if the date
 * string changed, then adds 10 to play time while resumed, then writes counts only if they were
 * changed. canReqMaxNum and canBaseConfigReqMaxNum compare stored counts with a comma list of four
 * limits. Counting only takes effect after initUtil, since mSaveNumCount stays null until then.
 */
package com.jh.utils;

import android.app.Application;
import android.text.TextUtils;

import app.channel.DebugFlags;
import app.channel.SafeConverter;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.AdzConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NumUtil {
    static NumUtil instance;
    private static final String TAG = "NumUtil";
    private ScheduledExecutorService mCountScheduled;

    private String KEY_NUM = "key_num";
    private String KEY_DAY = "key_day";
    private String mDayTime;

    /**
     * An empty limitData or "0,0,0,0" allows the request. Each of the four slots with a limit of 1
     * or more reads the count stored under "adzType_adzId_platformId_slot". Any count at or above
     * its limit refuses the request. Example: "0,3,0,0" with adzType 1, adzId "z" and platform 859
     * checks only "1_z_859_1", so a count of 3 gives false. Non-numeric slots convert to 0 and are
     * ignored.
     */
    public boolean canReqMaxNum(AdzConfig adzConfig, String limitData, int platformId) {
        if (!TextUtils.isEmpty(limitData)) {
            if (!TextUtils.equals(limitData, "0,0,0,0")) {
                String[] limits = limitData.split(",");
                if (limits != null && limits.length != 0) {
                    DebugFlags.logDebug(TAG, "canReqMaxNum online limits : " + limitData);
                    for (int i = 0; i < 4; i++) {
                        int limit = SafeConverter.toInt(limits[i], 0);
                        if (limit >= 1) {
                            String key = adzConfig.adzType + "_" + adzConfig.adzId + "_" + platformId + "_" + i;
                            int count = getMaxNum(key);
                            if (count >= limit) {
                                DebugFlags.logDebug(TAG, "canReqMaxNum return false");
                                return false;
                            }
                        }
                    }
                    DebugFlags.logDebug(TAG, "canReqMaxNum return true");
                }
            }
        }
        return true;
    }

    /**
     * Same check as canReqMaxNum, with limits from adzConfig.timesLimit and "all" in place of the
     * platform id. A null adzConfig allows the request.
     */
    public boolean canBaseConfigReqMaxNum(AdzConfig adzConfig) {
        if (adzConfig != null && !TextUtils.isEmpty(adzConfig.timesLimit) && !TextUtils.equals(adzConfig.timesLimit, "0,0,0,0")) {
            String[] limits = adzConfig.timesLimit.split(",");
            if (limits != null && limits.length != 0) {
                for (int i = 0; i < 4; i++) {
                    int limit = SafeConverter.toInt(limits[i], 0);
                    String key = adzConfig.adzType + "_" + adzConfig.adzId + "_" + "all" + "_" + i;
                    int count = getMaxNum(key);
                    if (limit >= 1 && count >= limit) {
                        DebugFlags.logDebug(TAG, "canBaseConfigReqMaxNum return false : ");
                        return false;
                    }
                }
                DebugFlags.logDebug(TAG, "canBaseConfigReqMaxNum return true : ");
            }
        }
        return true;
    }

    /**
     * Starts a key at 1 or increments it, and marks the map dirty so the next PutData saves it.
     * Before initUtil the map is null, the put fails inside the catch, and no count is kept. This
     * method, clearNumCount and putNumData share the instance lock, so a write cannot serialize
     * the map halfway through an update.
     */
    public synchronized void setNumCount(String key) {
        DebugFlags.logDebug(TAG, "setNumCount key : " + key);
        try {
            if (mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, mSaveNumCount.get(key) + 1);
            } else {
                mSaveNumCount.put(key, 1);
            }
        } catch (Exception e) {

        }
        mNeedWrite = true;
    }

    /**
     * Returns 0 for a missing key or a map that is not loaded yet, so those keys never block a
     * request.
     */
    private int getMaxNum(String key) {
        try {
            if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
                DebugFlags.logDebug(TAG, "NumUtil getMaxNum mSaveNumCount.get(key) : " + String.valueOf(mSaveNumCount.get(key)));
                return mSaveNumCount.get(key);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    public int getNumCount(String key) {
        if (mSaveNumCount != null && mSaveNumCount.containsKey(key)) {
            return mSaveNumCount.get(key);
        }
        return 0;
    }

    /**
     * Both branches store 0, so afterwards the key is present with a zero count rather than
     * removed.
     */
    public synchronized void clearNumCount(String key) {
        try {
            if (mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, 0);
            } else {
                mSaveNumCount.put(key, 0);
            }
        } catch (Exception e) {
        }
        mNeedWrite = true;
    }

    private boolean mNeedWrite = false;

    /**
     * Returns an empty map when nothing is stored or the JSON fails to parse, so counting starts
     * fresh.
     */
    private HashMap<String, Integer> getHashMapData() {
        String data = SharedPreferencesUtil.getInstance().getString(KEY_NUM, null);
        HashMap<String, Integer> map = new HashMap<>();
        if (data != null) {
            try {
                Gson gson = new Gson();
                map = gson.fromJson(data, new TypeToken<HashMap<String, Integer>>() {
                }.getType());
            } catch (Exception e) {

            }
        }

        return map;
    }

    /**
     * The dirty flag is cleared even if serialization threw, so a failed write is not retried
     * until the next change.
     */
    private synchronized void putNumData() {
        if (!mNeedWrite) {
            return;
        }
        try {
            Gson gson = new Gson();
            String data = gson.toJson(mSaveNumCount);
            SharedPreferencesUtil.getInstance().setString(KEY_NUM, data);
        } catch (Exception e) {

        }
        mNeedWrite = false;
    }

    static public NumUtil getInstance() {
        if (instance == null) {
            synchronized (NumUtil.class) {
                if (instance == null) {
                    instance = new NumUtil();
                }
            }
        }
        return instance;
    }

    /**
     * initUtil makes a new scheduler only if clear() has nulled this one.
     */
    public NumUtil() {
        mCountScheduled = Executors.newScheduledThreadPool(1);
    }

    private HashMap<String, Integer> mSaveNumCount;

    /**
     * On the first run there is no stored day, so today's date in yyyy-MM-dd form is stored and
     * returned.
     */
    private String getDayTime() {
        String daytime = SharedPreferencesUtil.getInstance().getString(KEY_DAY, null);
        if (TextUtils.isEmpty(daytime)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            daytime = sdf.format(date);
            SharedPreferencesUtil.getInstance().setString(KEY_DAY, daytime);
        }
        return daytime;
    }

    /**
     * Compares today's local date string with mDayTime. On the first tick after it changes, this
     * stores the new day, empties the counts, writes null over the stored JSON and resets play
     * time to 0, so every limit starts over each day.
     */
    private synchronized void putDayData() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String daytime = sdf.format(date);

        if (TextUtils.equals(daytime, mDayTime)) {
            return;
        }
        mDayTime = daytime;
        try {
            SharedPreferencesUtil.getInstance().setString(KEY_DAY, mDayTime);
            mSaveNumCount.clear();
            SharedPreferencesUtil.getInstance().setString(KEY_NUM, null);
            mSavePlayTime = 0;
            SharedPreferencesUtil.getInstance().setInt(KEY_TIME, mSavePlayTime);
        } catch (Exception e) {
        }
    }

    private String KEY_TIME = "key_time";

    private int mSavePlayTime;

    private int getPlayTimeData() {
        return SharedPreferencesUtil.getInstance().getInt(KEY_TIME, 0);
    }

    /**
     * Reads isResume through the shared instance. Adding 10 per 10-second tick makes mSavePlayTime
     * approximate the seconds spent resumed today.
     */
    private void putPlayTimeData() {
        if (!getInstance().isResume) {
            return;
        }
        mSavePlayTime += 10;
        SharedPreferencesUtil.getInstance().setInt(KEY_TIME, mSavePlayTime);
    }

    public int getSavePlayTime() {
        return mSavePlayTime;
    }

    /**
     * The day check runs first so that a reset happens before new play time and counts are
     * written.
     */
    public void PutData() {
        putDayData();
        putPlayTimeData();
        putNumData();
    }

    private boolean isResume = true;

    public void initUtil(Application application) {
        isResume = true;
        mSavePlayTime = getPlayTimeData();
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();

        if (mCountScheduled == null) {
            mCountScheduled = Executors.newScheduledThreadPool(1);
        }
        // The initial delay of 0 makes the first PutData run immediately, which applies any day
        // change right after loading.
        mCountScheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        }, 0, 10, TimeUnit.SECONDS);

    }

    public void resume() {
        isResume = true;
    }

    public void pause() {
        isResume = false;
    }

    /**
     * Flushes pending data first. shutdownNow then stops the ticks, and nulling the scheduler lets
     * a later initUtil start a new one. The in-memory counts are emptied, but the saved JSON is
     * left in place.
     */
    public void clear() {
        PutData();
        if (mCountScheduled != null) {
            mCountScheduled.shutdownNow();
            mCountScheduled = null;
        }
        if (mSaveNumCount != null) {
            mSaveNumCount.clear();
        }

    }

}
