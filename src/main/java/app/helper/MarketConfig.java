/*
 * Holds process-wide store and channel lookup tables, plus two mutable settings.
 * UserAppHelper.setAppType overwrites appType and getAppTypeName reads it.
 * UserAppHelper.isDebugBuild returns debugBuild, which gates debug logging and the debug flags
 * passed to the store and sampling setup.
 */
package app.helper;

import com.common.common.AppType;

public class MarketConfig {
    public static AppType appType = AppType.C_GAME_APP;
    public static boolean debugBuild = false;

    /**
     * Store package names: 32 entries, some of them empty, so a lookup by index can yield an empty
     * string.
     */
    final public static String[] marketPackageNames = {
            "app.aligame.cn", "", "com.baidu.appsearch",
            "com.aspire.mm", "com.egame", "com.infinit.wostore.ui", "com.gionee.aora.market",
            "com.android.vending", "com.hiapk.marketpho", "", "",
            "com.lenovo.leos.appstore", "com.letv.app.appstore", "com.market2345", "",
            "com.m4399.gamecenter", "", "com.mumayi.market.ui", "cn.ninegame.gamemanager.yz",
            "com.oppo.market", "com.sec.android.app.samsungapps", "com.sogou.androidtool",
            "com.tencent.android.qqdownloader", "", "com.wandoujia.phoenix2",
            "", "com.yingyonghui.market", "com.joinme.maindaemon", "com.amazon.venezia",
            "", "com.taptap", "com.hihonor.appmarket"
    };
    /**
     * Channel names, also 32 entries with empty slots; the two arrays have the same length, but
     * nothing in this class ties an index in one to the same index in the other.
     */
    final public static String[] marketChannelNames = {
            "", "", "baidu", "yidong", "tianyi", "liantong", "jinli", "google",
            "", "", "", "lianxiang", "letv", "2345", "360", "4399",
            "", "mumayi", "", "oppo", "samsung", "sougou", "tencent",
            "vivo", "wandoujia", "", "yingyonghui", "", "amazon", "", "", "honor"
    };
    /**
     * Payment channel names: 17 entries, including empty slots.
     */
    final public static String[] payChannelNames = {
            "oppo" , "vivo" , "" , "360" , "" , "" , "" , "wandoujia" , "" , "",
            "4399" , "amazon" , "bilibili" , "honor" , "tencent" , "" , "tencent_pay"};

    final public static String[] emptyPlaceholders = {
            "", "", "", "", "", "", "", ""
    };
}
