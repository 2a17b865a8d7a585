/*
 * Picks and remembers the app's distribution channel, its region suffix and related IDs, all read
 * from manifest metadata and persisted in shared preferences so the first choice holds across
 * launches. A caller gets the singleton, calls init with a Context, and then uses the getters.
 * getChannel resolves a value in this order: a test-model file match, the in-memory cache, the
 * stored value, and finally a uniform or weighted random pick from the metadata list. saveChannel
 * stores that pick together with its index and A/B group, which getChannelId, getChannelAdId and
 * saveChannelIds later read. Region lookup, through getLocalChannel, is shared by saveChannel and
 * getBaseChannel.
 */
package app.channel;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.helper.MarketConfig;
import app.helper.PayConstantReader;
import app.helper.UserAppHelper;
import codec.StringDecoder;
import app.util.PackageInfoUtil;

import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.DeviceInfo;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ChannelUtil {
    /**
     * Region set only by a test-model file match in initChannelFromFiles; when non-empty it takes
     * priority over stored and computed regions.
     */
    private String localChannel;
    /**
     * Raw metadata value, either a single name or entries joined by "|" with optional ":weight"
     * parts; reloaded while empty.
     */
    @Nullable
    private String umengChannel = "";
    private String channelCode;
    private String storedRegion;
    private String channelGroupName;
    /**
     * Cache for getChannel: null means not yet resolved, and an empty string after a failed
     * resolution is returned as is for the rest of the process.
     */
    private String chosenChannel;
    private String channelCategory;
    /**
     * Channel forced by a test-model file; when set, getChannel returns it before anything else.
     */
    private String testModelChannel;
    private String channelIdText;
    private String secondaryChannel = "";
    private String publishLocal = "";
    private String channelGroup;
    private String channelDisplay = "";
    /**
     * Index set by a test-model file match; -1 means getChannelId falls back to the stored index.
     */
    private int channelId = -1;
 

    private static final String keyOne = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyTwo = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyThree = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String keyFour = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static String channelGroupKey = "CHANNEL_GROUP";
    private static String umengChannelKey = "UMENG_CHANNEL";//线上渠道
    private static String secondaryChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static  String umengChannelIdKey = "UMENG_CHANNEL_ID";//线上渠道id
    private static  String umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";//线上渠道广告id
    private static final Pattern emptyPattern = Pattern.compile("");

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ChannelUtil instance;

    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }



    /**
     * The key fields are static, so in the SDK app type this replaces the preference and metadata
     * keys for every later read; it runs before any getter because instances come only from
     * getInstance.
     */
    private ChannelUtil() {
        
        if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
            umengChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            secondaryChannelKey = StringDecoder.decode(new byte[]{}, new byte[]{});
            umengChannelIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});//线上渠道ID
            umengChannelAdIdKey = StringDecoder.decode(new byte[]{}, new byte[]{});
        }

    }

    /**
     * Forces a channel pick when no A/B group is stored yet, then derives the category: the
     * channel index, except that index 0 or -1 becomes 9 when the A/B group is 1 and 0 otherwise.
     * For example, index 0 with group 1 gives "9", index 2 gives "2", and index -1 with group 0
     * gives "0".
     */
    private void saveChannelIds() {
    int channel = getInstance().getChannelId();
    int channelAdId = getInstance().getChannelAdId();
    if (channelAdId == -1) {
        getInstance().getChannel();
        channel = getInstance().getChannelId();
        channelAdId = getInstance().getChannelAdId();
    }
    int category = channel;
    if (channel == 0 || channel == -1) {
        category = (channelAdId == 1) ? 9 : 0;
    }
    this.channelCategory = "" + category;
    this.channelIdText = "" + channel;
    SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), 
        "", category);
    SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), 
        "", channel);
    }

    /**
     * Only when DeviceInfo.isAdsABTest() holds, a trailing "1" becomes "9" and any other name gets
     * "9" appended, so "gp1" becomes "gp9" and "gp" becomes "gp9"; otherwise the name is returned
     * unchanged.
     */
    private String applyAbTestSuffix(String channel) {
    if (DeviceInfo.isAdsABTest()) {
        if (channel.endsWith("1")) {
            channel = channel.substring(0, channel.length() - 1) + "9";
        } else {
            channel = channel + "9";
        }
    }
    return channel;
}


    /**
     * Runs only in test model. It looks for marker files named "<base path>_<name>", and the first
     * channel name with an existing file sets testModelChannel and channelId to its position. The
     * first PUBLISH_LOCAL entry whose file exists sets localChannel. Channels are scanned only
     * when the list contains "|" and regions only when it contains ","; each region entry must
     * have the "key:region" form, because the part after the colon is read.
     */
    private void initChannelFromFiles(Context context) {
        if (!DebugFlags.isTestModel()) {
            return;
        }
        int i = 0;
        String chansStr = getUmengChannel();

        String absolutePath = DebugFlags.testModelPath;
        if (TextUtils.isEmpty(absolutePath)) {
            // Without a configured path, the default is "APP_TOOLS/<app name>_CommonTestModel"
            // under external storage.
            String appName = AppUtils.getAppNameByType(MarketConfig.appType.name, context);
            absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator +
                    appName + "_CommonTestModel";
        }

        if (!TextUtils.isEmpty(chansStr) && chansStr.contains("|")) {
            String[] split = chansStr.split("\\|");
            for (i = 0; i < split.length; i++) {
                String[] split2 = split[i].split(":");
                String channel = split2[0];
                File file = new File(absolutePath + "_" + channel);
                if (file.exists()) {
                    testModelChannel = channel;
                    channelId = i;
                    break;
                }
            }
        }
        String publishLocal = getPublishLocal();
        if (!TextUtils.isEmpty(publishLocal) && publishLocal.contains(",")) {
            for (String s : publishLocal.split(",")) {
                String[] split3 = s.split(":");
                String local = split3[1];
                Log.e("COM-ChannelUtil", "init: " + local);
                File file2 = new File(absolutePath + "_" + local);
                if (file2.exists()) {
                    localChannel = local;
                    return;
                }
            }
        }
    }
    private Context ctx;
    /**
     * 设置外部渠道ID
     */
    public void setExternalChannelId(int id) {
        if (ctx != null) {
            SharedPreferencesUtil.getInstance().setInt(ctx, umengChannelIdKey, id);
            DebugFlags.info("外部设置渠道ID为:" + id);
        }
    }

    /**
     * Lazily cached. The first call with nothing stored saves the primary channel name, so later
     * launches keep that first value even if the metadata changes.
     */
    public String getChannelCode(){
        if (channelCode == null){
            String storedCode = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (storedCode == null){
                storedCode = getInstance().getPrimaryChannel();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", storedCode);
            }
            channelCode = storedCode;
        }
        return channelCode;
    }
    /**
     * 获取渠道广告ID
     */
    public int getChannelAdId() {
        if (!DeviceInfo.isInstallVersion(ctx)) {
            return -1;
        }
        int channelAdId = -1;
        try {
            channelAdId = SharedPreferencesUtil.getInstance().getInt(ctx, umengChannelAdIdKey, -1);
        } catch (Exception e) {
            DebugFlags.error("获取渠道ID出错:" + e.getMessage());
            try {
                channelAdId = SafeConverter.toInt(SharedPreferencesUtil.getInstance().getString(ctx, umengChannelAdIdKey, "-1"), -1);
            } catch (Exception e2) {
                DebugFlags.error("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return channelAdId;
    }

    /**
     * Unlike the other metadata getters, this caches an empty string after a failed or missing
     * read, so it never retries within the process.
     */
    public String getChannelGroup() {
    if (this.channelGroup == null) {
        try {
            this.channelGroup = SafeConverter.toStr(PackageInfoUtil.getApplicationInfo(UserAppHelper.getApplication()).metaData.get(channelGroupKey));
        } catch (Exception e) {
            e.printStackTrace();
        } 
        if (this.channelGroup == null) {
            this.channelGroup = "";
        }
    } 
    return this.channelGroup;
    }

    /**
     * A test-model index takes priority. Otherwise the stored index is read as an int, then as a
     * converted string if that read throws, and -1 is returned when nothing usable is stored.
     */
    public   int getChannelId() {
    int resultId = -1;
    if (this.channelId == -1) {
        try {
            resultId = SharedPreferencesUtil.getInstance().getInt(this.ctx, umengChannelIdKey, -1);
        } catch (Exception e) {
            DebugFlags.error("获取渠道ID出错:" + e.getMessage());
            try {
                resultId = SafeConverter.toInt(SharedPreferencesUtil.getInstance().getString(this.ctx, umengChannelIdKey, "-1"), -1);
            } catch (Exception e2) {
                DebugFlags.error("获取渠道ID出错2:" + e2.getMessage());
            } 
        } 
    } else {
        resultId = this.channelId;
    } 
    return resultId;
    } 
    /**
     * 获取2号渠道
     */
    public String getSecondaryChannel() {
        if (TextUtils.isEmpty(secondaryChannel)) {
            try {
                secondaryChannel = SafeConverter.toStr(PackageInfoUtil.getApplicationInfo(
                        UserAppHelper.getApplication()).metaData.get(secondaryChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return secondaryChannel;
    }

    /**
     * Lazily cached. The first call with nothing stored persists the result of getLocalChannel.
     */
    public String getStoredRegion() {
        if (this.storedRegion == null) {
            String region = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "", null);
            if (region == null) {
                region = getInstance().getLocalChannel();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "", region);
            }
            this.storedRegion = region;
        }
        return this.storedRegion;
    }

    /**
     * 如果有多个渠道，就随机取其中一个渠道，比例分配。没有就取默认渠道标识。
     *
     */
    public String getChannel() {
        if (!TextUtils.isEmpty(testModelChannel)){
            return testModelChannel;
        }
        if (chosenChannel != null){
            return chosenChannel;
        }
        chosenChannel = SharedPreferencesUtil.getInstance().getString(ctx, umengChannelKey, "");
        if (!TextUtils.isEmpty(chosenChannel)) {
            return chosenChannel;
        }

        try {
            String umengChannel = getUmengChannel();
            if (TextUtils.isEmpty(umengChannel)) {
                DebugFlags.verbose("COM-ChannelUtil", "");
                chosenChannel = "";
                return "";
            }
            // 多渠道。没有比例
            if (umengChannel.contains("|") && !umengChannel.contains(":")) {
                DebugFlags.debug("COM-ChannelUtil", "多渠道。没有比例" + umengChannel);
                String[] split = umengChannel.split("\\|");
                int randomIndex = AppUtils.randomInt(0, split.length - 1);
                String picked = split[randomIndex];

                if (randomIndex ==0){//可以做AB实验
                    int abGroup = AppUtils.randomInt(0,1);
                    if (abGroup == 0){
                        return saveChannel(picked, randomIndex,abGroup);
                    }else {
                        picked = this.applyAbTestSuffix(picked);
                        return saveChannel(picked, randomIndex,abGroup);
                    }
                 }

                return saveChannel(picked, randomIndex,-1);
            }
            // 只有一个渠道
            if (!umengChannel.contains("|") || !umengChannel.contains(":")) {
                DebugFlags.debug("COM-ChannelUtil", "只有单一渠道：" + umengChannel);

                int abGroup = AppUtils.randomInt(0,1);
                if (abGroup == 0){
                    return saveChannel(umengChannel, -1,abGroup);
                }else {
                    umengChannel = this.applyAbTestSuffix(umengChannel);
                    return saveChannel(umengChannel, -1,abGroup);
                }




            }
            // 多渠道。有随机因子
            DebugFlags.debug("COM-ChannelUtil", "多渠道。有比例：" + umengChannel);
            // For example, "a:3|b:1" gives a sum of 4, so "a" covers [0, 0.75] and "b" covers
            // [0.75, 1.0]. A draw of 0.8 picks "b" with index 1 and group -1, while a draw of 0.5
            // picks "a" and then splits it into A/B.
            ArrayList<ChannelRange> channelRanges = new ArrayList<ChannelRange>();
            String[] split = umengChannel.split("\\|");
            int index = 0;
            int weightSum = 0;
            for (String entry : split) {
                String name = entry.split(":")[0];
                int weight=Integer.parseInt(entry.split(":")[1]);
                weightSum += weight;
                ChannelRange range = new ChannelRange(index, weight, name);
                channelRanges.add(range);
                index++;
            }
            if (weightSum == 0) {
               throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
            }
            double random = Math.random();
            DebugFlags.debug("COM-ChannelUtil", "渠道随机数：" + random+"");
            int cumulative = 0;
            for (int i = 0; i < channelRanges.size(); i++) {
                ChannelRange range=channelRanges.get(i);
                range.setLowerBound(cumulative / (weightSum * 1.0));
                cumulative += range.getWeight();
                range.setUpperBound(cumulative / (weightSum * 1.0));
                // A leading zero-weight entry keeps cumulative at 0 and is skipped. A later
                // zero-weight entry becomes an empty-width range that only an exact boundary draw
                // can hit.
                if (cumulative > 0) {
                    if (random >= range.getLowerBound() && random <= range.getUpperBound()) {
                        DebugFlags.debug("COM-ChannelUtil", "渠道随机数匹配到的区间：" + range.getLowerBound() + "" + range.getUpperBound());
                        int c_index = range.getIndex();
                        DebugFlags.debug("COM-ChannelUtil", c_index+"");
                        String channelKey = range.getKey();
                        DebugFlags.debug("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + channelKey);
                        if (c_index ==0){//可以做AB实验
                            int abGroup = AppUtils.randomInt(0,1);
                            if (abGroup == 0){
                                return saveChannel(channelKey, c_index,abGroup);
                            }else {
                                channelKey = this.applyAbTestSuffix(channelKey);
                                return saveChannel(channelKey, c_index,abGroup);
                            }
                        }
                        
                        return saveChannel(channelKey, c_index,-1);
                    }
                }
            }

        } catch (Exception e) {
            DebugFlags.debug("COM-ChannelUtil", "渠道读取异常：" + e.getMessage());
            ErrorReporter.getInstance().report(ctx, "渠道读取异常:" + e.getMessage(), true);
        }
        chosenChannel ="";
        return "";
    }

    /**
     * Returns the first list entry with any ":weight" part removed, without the region suffix or
     * an A/B change; it returns an empty string when the metadata is empty or unreadable.
     */
    public String getPrimaryChannel() {
        String primaryChannel = "";
        try {
            String umengChannel = ChannelUtil.getInstance().getUmengChannel();
            if (TextUtils.isEmpty(umengChannel)) {
                DebugFlags.info("渠道标识为空");
            } else {
                primaryChannel = umengChannel.split("\\|")[0];
                if (primaryChannel.contains(":")) {
                    primaryChannel = primaryChannel.substring(0, primaryChannel.indexOf(":"));
                }
                DebugFlags.info("" + primaryChannel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return primaryChannel;
    }

    /**
     * 可能过多渠道，获取
     */
    public   String getUmengChannel() {
        if (TextUtils.isEmpty(this.umengChannel)) {
            try {
                this.umengChannel = SafeConverter.toStr(PackageInfoUtil.getApplicationInfo(
                UserAppHelper.getApplication()).metaData.get(umengChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return this.umengChannel;
    }

    /**
     * 获取地区标识，首次调用，地区是会保存，以后就不变，除非卸载后安装才会改变。
     *
     */
    public String getLocalChannel() {

        if (!TextUtils.isEmpty(localChannel)){
            return localChannel;
        }

        String storedLocal = SharedPreferencesUtil.getInstance().getString(ctx, "APPLocal","");
        if (!TextUtils.isEmpty(storedLocal)) {
            DebugFlags.debug("COM-ChannelUtil",storedLocal+"");
            return storedLocal;
        }
        String local = "";
        String deviceLocale = DevicesUtils.getDeviceLocale(ctx);
        String lang = LocaleUtils.getInstance().getLanguage(ctx);
        String region =DevicesUtils.getRegion(ctx);
        String local_result_def = "";
        String publishLocal_result = PayConstantReader.getPayStringOr("PublishLocal","");
        // Entries are considered only when the whole string contains ":"; otherwise the split runs
        // on an empty string and nothing matches.
        if (publishLocal_result != null && publishLocal_result.length() != 0 && publishLocal_result.contains(":")){
            local_result_def = publishLocal_result;
        }
        DebugFlags.debug("COM-ChannelUtil", ""+lang+""+region+""+deviceLocale+""+local_result_def);
        String[] entries = local_result_def.split(",");
        if (entries != null && entries.length > 0) {
            for (String entry : entries) {
                String[] regionStrs = entry.split(":");
                // Entries without exactly one ":" are skipped.
                if (regionStrs.length != 2) {
                    continue;
                }
                if (deviceLocale.endsWith(regionStrs[0])) {
                    local = regionStrs[1];
                }
            }
        }
        DebugFlags.debug("COM-ChannelUtil", "首次获取地区:" + local);
        SharedPreferencesUtil.getInstance().setString(ctx, "APPLocal", local);
        return local;
    }


    /**
     * Compares the display channel from getBaseChannel against the three store constants for exact
     * equality.
     */
    public   boolean isStoreChannel() {
        String baseChannel = getBaseChannel();
        if (!Channel.GOOGLE.equals(baseChannel) && !Channel.SAMSUNG.equals(baseChannel) && !Channel.AMAZON.equals(baseChannel)) {
            return false;
        }
        return true;
    }

    /**
     * -9999 marks that nothing is stored, and then saveChannelIds computes, stores and caches the
     * value.
     */
    public   String getChannelCategory() {
        if (this.channelCategory == null) {
        int stored = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
        if (-9999 == stored) {
        saveChannelIds();
    } else {
        this.channelCategory = "" + stored;
    } 
    } 
        return this.channelCategory;
    }
    /**
     * Lazily cached. The first call with nothing stored persists the metadata group.
     */
    public   String getChannelGroupName() {
        if (this.channelGroupName == null) {
            String storedGroup = SharedPreferencesUtil.getInstance().getString(
                    UserAppHelper.getApplication(), "", null);
            if (storedGroup == null) {
                storedGroup = getInstance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(),
                "", storedGroup);
            }
            this.channelGroupName = storedGroup;
        }
        return this.channelGroupName;
    }


    /**
     * Derived from the first list entry like getPrimaryChannel. It gets "-<region>" appended when
     * the name contains "google" or the channelEndWithLocal flag is set, and is cached only once
     * non-empty.
     */
    public   String getBaseChannel() {
    if (!TextUtils.isEmpty(this.channelDisplay)) {
        return this.channelDisplay;
    }
    try {
        String umengChannel = getUmengChannel();
        if (umengChannel == null || umengChannel.isEmpty()) {
            DebugFlags.debug("COM-ChannelUtil", "友盟渠道为空");
        } else {
            String first = umengChannel.split("\\|")[0];
            if (first.contains(":")) {
                first = first.substring(0, first.indexOf(":"));
            }
            boolean channelEndWithLocal = PayConstantReader.getPayBoolean("channelEndWithLocal", false);
            
            if (first.contains("google") || channelEndWithLocal) {
                first = first + "-" + getLocalChannel();
            }
            this.channelDisplay = first;
        } 
    } catch (Exception e) {
        e.printStackTrace();
    } 
    return this.channelDisplay;
}

    /**
     * True when the raw metadata holds more than one entry.
     */
    public   boolean hasMultipleChannels() {
        boolean isMul = false;
        String channel = getUmengChannel();
        if (channel!=null){
            isMul = channel.contains("|");
        }
        return isMul;
    }

    /**
     * Shares the -9999 sentinel logic with getChannelCategory. Either call fills both cached texts
     * through saveChannelIds.
     */
    public   String getChannelIdString() {
        if (this.channelIdText == null) {
            int stored = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            if (-9999 == stored) {
                saveChannelIds();
            } else {
                this.channelIdText = "" + stored;
            } 
        } 
        return this.channelIdText;
    }

    /**
     * Appends "-<region>" under the same rule as getBaseChannel, then stores the name, index and
     * A/B group that getChannelId and getChannelAdId read back. The cached and stored name
     * includes the suffix, so later launches return the suffixed name directly.
     */
    public  String saveChannel(String channel,int index,int channelAdId) {
        boolean channelEndWithLocal = PayConstantReader.getPayBoolean("channelEndWithLocal", false);
        if (channel.contains("google") || channelEndWithLocal) {
            channel = channel + "-" + getLocalChannel();
        }
        SharedPreferencesUtil.getInstance().setString(this.ctx,umengChannelKey,channel);
        SharedPreferencesUtil.getInstance().setInt(this.ctx, umengChannelIdKey, index);
        SharedPreferencesUtil.getInstance().setInt(this.ctx, umengChannelAdIdKey, channelAdId);
        DebugFlags.debug("COM-ChannelUtil","渠道,channel=" + channel + ", channel id = " + index + ""+ channelAdId);

        chosenChannel = channel;
        return channel;
    }

    public   String getPublishLocal() {
        if (TextUtils.isEmpty(this.publishLocal)) {
            try {
                this.publishLocal = SafeConverter.toStr(PackageInfoUtil.getApplicationInfo(
                UserAppHelper.getApplication()).metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        return this.publishLocal;
    }

    /**
     * Must run before the Context-based getters, because they read ctx. It also applies any
     * test-model overrides.
     */
    public   void init(Context context) {
        ctx = context;
        initChannelFromFiles(context);
    }


    /**
     * A stored value is preferred. Otherwise the metadata value is persisted when non-empty, so
     * the first found value sticks.
     */
    public   String getAppChannel() {
        String channel2 = SharedPreferencesUtil.getInstance().getString(ctx, secondaryChannelKey, "");
        if (!TextUtils.isEmpty(channel2)) {
            return channel2;
        }
        try {
            channel2 = getSecondaryChannel();
            DebugFlags.debug("COM-ChannelUtil","getAppChannel2---channel2:" + channel2);
            if (!TextUtils.isEmpty(channel2)) {
                SharedPreferencesUtil.getInstance().setString(ctx, secondaryChannelKey, channel2);
                return channel2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugFlags.debug("COM-ChannelUtil",StringDecoder.decode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * Generated once and persisted under "APPUuid", so it stays stable until the app data is
     * cleared.
     */
    public String getUuid() {
        String uuid = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), "APPUuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), "APPUuid", uuid);
        }
        return uuid;
    }

    /**
     * One weighted entry: its list position, weight and name, plus the [lower, upper] fraction
     * bounds that getChannel fills in during the draw.
     */
    static class ChannelRange {
        private int weight;
        private double lowerBound;
        private int index;
        private String name;
        private double upperBound;

        public ChannelRange(int index, int weight, String name) {
            this.index = index;
            this.weight = weight;
            this.name = name;
        }
        public double getLowerBound() {
            return this.lowerBound;
        }
        public int getIndex() {
            return this.index;
        }
        public String getKey() {
            return this.name;
        }
        public int getWeight() {
            return this.weight;
        }
        public double getUpperBound() {
            return this.upperBound;
        }
        public  void setUpperBound(double upperBound) {
            this.upperBound = upperBound;
        }
        public  void setLowerBound(double lowerBound) {
            this.lowerBound = lowerBound;
        }
    }


}
