/*
 * Turns native events into numbered callbacks for the game layer. Each on* method logs a line,
 * packs its arguments into a small HashMap under fixed key names, and hands the map with a string
 * id such as "66" to the abstract sendCallback. List results go to sendListResult instead. A
 * concrete subclass decides how those calls are delivered. getInstance lazily builds the single
 * instance, choosing the subclass from the app type. It also refreshes the shared static appType,
 * which log and onLoginCallback read, so code that runs before the first getInstance call sees
 * "Undefined".
 */
package game.callback;

import app.channel.DebugFlags;

import com.common.common.AppType;
import com.common.common.UserApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GameCallback {
    /**
     * Fixed log tag shared by every message written through log.
     */
    private static String tag = "COM-GameCallbackHelper";
    /**
     * Holds "Undefined" until getInstance runs, then whatever UserApp.getAppType returned on the
     * latest getInstance call. It is static, so the value is shared by every caller and is not
     * tied to the subclass that was chosen.
     */
    private static String appType = "Undefined";

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that reads a
     * non-null reference here also sees the object fully constructed.
     */
    public static volatile GameCallback instance;

    /**
     * Double-checked lazy creation. The type is chosen only on the first call that finds instance
     * null; later calls return that same object even if the app type has changed since. For
     * example, a first call that sees the C_GAME_APP name gets GameAppCallback for the rest of the
     * process.
     */
    public static GameCallback getInstance() {
        // Runs on every call, before the null check, so appType is refreshed even after the
        // instance exists.
        appType = UserApp.getAppType();
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (GameCallback.class) {
                if (instance == null) {
                    // Only an exact match with the C_GAME_APP name selects GameAppCallback. Every
                    // other value, including "Undefined", falls to PayCallbackImpl.
                    if (AppType.C_GAME_APP.name.equals(appType)) {
                        instance = new GameAppCallback();
                    } else {
                        instance = new PayCallbackImpl();
                    }
                }
            }
        }
        return instance;
    }

    // 设置激励视频按钮状态(66)
    public void onRewardVideoButtonState(int status) {
        log("设置激励视频按钮状态(66), status:" + status);
        // The constructor argument is only an initial table size. With the default load factor of
        // 0.75, a capacity of 2 holds one entry before resizing, and the map grows on its own if
        // more keys are added.
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("status", status);
        // Callback ids are passed as decimal strings, not ints, so each subclass's sendCallback
        // keys its dispatch on the text form.
        sendCallback("66", map);
    }

    // 谷歌资源包下载失败的回调(78)
    public void onDownloadGoogleAssetFail(String moduleName, int errorCode) {
        // The log line names the event only; moduleName and errorCode appear only in the map.
        log("downloadGoogleAssetFailCallBack(78)");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", moduleName);
        map.put("errorCode", errorCode);
        sendCallback("78", map);
    }

    // 广告点击回调(71)
    public void onAdsClick(int adzType) {
        log("onAdsClick(71)---adzType: " + adzType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adzType", adzType);
        sendCallback("71", map);
    }

    // 谷歌资源包下载进度回调(76)
    public void onDownloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize) {
        log("downloadGoogleAssetScheduleCallBack(76)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        // Both sizes are boxed as Long values, so a receiver reading this map gets Long and not
        // Integer.
        map.put("totalSize", totalSize);
        map.put("downloadSize", downloadSize);
        sendCallback("76", map);
    }

    // 谷歌资源包下载成功的回调(77)
    public void onDownloadGoogleAssetSuccess(String moduleName, String assetPath) {
        log("downloadGoogleAssetSuccessCallBack(77)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("moduleName", moduleName);
        map.put("assetPath", assetPath);
        sendCallback("77", map);
    }

    // 服务器文件选择回调(81)
    public void onServerFileSelectorCallback(String path) {
        log("serverFileSelectorCallBack(81)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("81", map);
    }

    // 服务器登入反馈(1)
    public void onServerLoginResult(int mark, String serverName) {
        log("serverLoginResultCallBack(1)---type:" + mark + " serverCode:" + serverName);
        HashMap<String, Object> map = new HashMap<>(4);
        // The mark argument is sent under "type", and the log labels serverName as serverCode,
        // matching the map key below.
        map.put("type", mark);
        map.put("serverCode", serverName);
        sendCallback("1", map);
    }

    // 服务器静默登录回调(2)
    public void onServerNoUiLogin(String uuid, String serverName) {
        log("serverNoUiLoginCallBack(2) -- state:" + uuid + " serverCode:" + serverName);
        HashMap<String, Object> map = new HashMap<>(4);
        // The uuid argument travels under the key "state", not "uuid", so receivers must read
        // "state".
        map.put("state", uuid);
        map.put("serverCode", serverName);
        sendCallback("2", map);
    }

    // 恢复订单回调(26)
    public void onStartRestoreStaticCallback(List<Map<String, String>> wrap) {
        log("startRestoreStaticCallback(26)");
        // The list is forwarded as given, with no map wrapped around it; the format delivered for
        // ids 26 to 31 depends entirely on the subclass's sendListResult.
        sendListResult("26", wrap);
    }

    // 失败订单回调(27)
    public void onGetFailedOrdersByPlat(List<Map<String, String>> wrap) {
        log("getFailedOrdersByPlatCallback(27)");
        sendListResult("27", wrap);
    }

    // 补单回调(28)
    public void onGetFixOrdersByPlat(List<Map<String, String>> wrap) {
        log("getFixOrdersByPlatCallback(28)");
        sendListResult("28", wrap);
    }

    // 订阅查询结果(29)
    public void onGetSubscriptionResult(String pProductID, int iStatue, String expiresDate) {
        log("getSubscriptionResultCallBack(29), pProductID:" + pProductID + ",iStatue:" + iStatue + ",expiresDate:" + expiresDate);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("pProductID", pProductID);
        map.put("iStatue", iStatue);
        map.put("expiresDate", expiresDate);
        sendCallback("29", map);
    }

    // 退款商品回调(30)
    public void onGetRefundProduct(List<Map<String, String>> wrap) {
        log("getRefundProductCallback(30)");
        sendListResult("30", wrap);
    }

    // 查询是否收到礼物反馈(31)
    public void onGetQryGivenGift(List<Map<String, String>> wrap) {
        log("getQryGivenGiftCallback(31)");
        sendListResult("31", wrap);
    }

    // 上报支付结果(33)
    public void onTrackPlatPayResult(
            String ordrID,
            String orderStatus,
            String resMsg,
            String platOrderID,
            long finishDate,
            String receipt
    ) {
        // The log line includes the full receipt string along with the order fields.
        log("trackPlatPayResultToServer(33)---ordrID:" + ordrID + ",orderStatus:" + orderStatus + ",resMsg:" + resMsg +
                ",platOrderID:" + platOrderID + ",finishDate:" + finishDate + ",receipt:" + receipt);

        HashMap<String, Object> map = new HashMap<>(8);
        map.put("ordrID", ordrID);
        // The status key is spelled "ordrStatus", like "ordrID" above. Receivers must match these
        // exact spellings, since the map is keyed by string.
        map.put("ordrStatus", orderStatus);
        map.put("resMsg", resMsg);
        map.put("platOrderID", platOrderID);
        // finishDate is a long, so it is boxed as Long in the map.
        map.put("finishDate", finishDate);
        map.put("receipt", receipt);
        sendCallback("33", map);
    }

    // 登入应用服务器反馈(12)
    public void onLoginAppServer(int code, String userInfo) {
        log("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        sendCallback("12", map);
    }

    // 上传用户数据回调(13)
    public void onLoginUploadUserData(int code, String describe) {
        log("loginUploadUserDataCallback(13), code:" + code + ",key:" + describe);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        // The describe argument is sent under "key", as the log line also shows.
        map.put("key", describe);
        sendCallback("13", map);
    }

    // 获取用户数据回调(14)
    public void onLoginGetUserDataBasic(int code, String describe, String jsonData) {
        log("loginGetUserDataCallback(14), code:" + code + ",key:" + describe + ",info:" + jsonData);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("key", describe);
        map.put("info", jsonData);
        sendCallback("14", map);
    }

    // 获取用户数据回调(52)，多带 userId
    public void onLoginGetUserDataFull(int code, String describe, String jsonDataTag, String jsonData) {
        log("loginGetUserDataCallback(52), code:" + code + ",userId:" + describe + ",key:" + jsonDataTag + ",info:" + jsonData);
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("code", code);
        // Unlike callback 14, describe goes under "userId" here, and jsonDataTag takes the "key"
        // slot. Code reading both ids must not treat the keys as interchangeable.
        map.put("userId", describe);
        map.put("key", jsonDataTag);
        map.put("info", jsonData);
        sendCallback("52", map);
    }

    // 查询注销情况反馈(15)
    public void onGetCancelAccountStatus(int code, int status, String data) {
        log("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + data);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        // code and status are both ints and are sent as separate keys; data is sent under
        // "result".
        map.put("status", status);
        map.put("result", data);
        sendCallback("15", map);
    }

    // 申请注销回调(16)
    public void onCancelAccountResult(int code, int status, String describe) {
        log("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + describe);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("status", status);
        map.put("result", describe);
        sendCallback("16", map);
    }

    // 获取用户登入信息(17)
    public void onLoginGetUserInfo(String userInfo) {
        log("loginGetUserInfoCallback(17)---userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("userInfo", userInfo);
        sendCallback("17", map);
    }

    // 需要实名认证回调(20)
    @Deprecated
    public void onNeedCertification(int code) {
        // Still sends id 20 like any other callback; the deprecation marker changes nothing at run
        // time.
        log("needCertificationCallback(20)---result:" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", code);
        sendCallback("20", map);
    }

    // 查询是否认证过(22)
    public void onCheckCertificationed(int code) {
        log("checkCertificationedCallback(22)---result:" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", code);
        sendCallback("22", map);
    }

    // 实名认证回调(21)
    public void onCertification(int code) {
        log("certificationCallback(21)---result:" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", code);
        sendCallback("21", map);
    }

    /**
     * The abstract members declared here and near the end form the contract a concrete subclass
     * must fill. Of them, this class itself calls only sendCallback and sendListResult.
     */
    public abstract void notifyPair(String orderId, String json);

    public abstract void setCallState(int callState);

    public abstract void sendStatus(String orderId, int errorCode, String msg);

    public abstract void initPlatform();

    // 游戏结束大广告请求回调(70)
    public void onRequestGameOverBigAds(int code) {
        log("requestGameOverBigAdsCallback(70),result:" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", code);
        sendCallback("70", map);
    }

    // 在线参数加载状态(83)
    public void onOnlineParamLoadState(int code) {
        log("onlineParamLoadStateCallBack(83)，code：" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("83", map);
    }

    // 设置gameAdsConfig(72)
    public void onSetGameAdsConfig(HashMap<String, Object> map) {
        log(" setGameAdsConfig(72) gameAdsConfig " + map);
        // The caller's own map object is sent on unchanged, not copied and with no keys added, so
        // its contents are whatever the caller put in.
        sendCallback("72", map);
    }

    // 应用进入后台(88)
    public void onAppEnterBackground() {
        log("onAppEnterBackground(88)");
        // This method passes null rather than an empty map, as do ids 87, 93 and 102. Every
        // sendCallback implementation must therefore accept null params.
        sendCallback("88", null);
    }

    // 应用进入前台(87)
    public void onAppEnterForeground() {
        log("onAppEnterForeground(87)");
        sendCallback("87", null);
    }

    // 复制到系统相册回调(40)
    public void onCopy2SystemDcim(int code) {
        log("copy2SystemDCIMCallback(40)---status:" + code);
        HashMap<String, Object> map = new HashMap<>(2);
        // The int result is sent under "status", not "result" or "code".
        map.put("status", code);
        sendCallback("40", map);
    }

    // 图片相册和拍照获取结果回调(39)
    public void onPhotoResult(int type, int code) {
        log("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + code);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("type", type);
        map.put("result", code);
        sendCallback("39", map);
    }

    // 图片相册和拍照获取成功的回调(43) 返回本地路径
    public void onPhotoPathResult(String path) {
        log("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("43", map);
    }

    // 图片相册和拍照获取成功的回调(44) 返回是否获取权限
    public void onPhotoPermission(boolean permission) {
        log("图片相册和拍照获取成功的回调(44), permission:" + permission);
        HashMap<String, Object> map = new HashMap<>(2);
        // The boolean is boxed as Boolean, so the receiver gets true or false rather than 1 or 0.
        map.put("permission", permission);
        sendCallback("44", map);
    }

    // 获取二维码的回调(42) 返回本地路径
    public void onQrCodePath(String path) {
        log("获取二维码的回调(42), path:" + path);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("path", path);
        sendCallback("42", map);
    }

    // 云存档上传回调(49)
    public void onUploadFenriRex(int code, String msg, String key) {
        // The log line carries only the event name; code, msg and key are visible only in the map.
        log("uploadFenriRexCallback(49)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        sendCallback("49", map);
    }

    // 云存档拉取回调(50)
    public void onPullFenriRex(int code, String msg, String key, String value) {
        log("pullFenriRexCallback(50)");
        // Four entries exceed the resize threshold of a capacity-4 map (4 × 0.75 = 3), so the
        // table grows once to 8 while value is added. The content delivered is the same either
        // way.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        map.put("key", key);
        map.put("value", value);
        sendCallback("50", map);
    }

    // 云存档删除回调(51)
    public void onDeleteFenriRex(int code, String msg, String key) {
        log("deleteFenriRexCallback(51)");
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        // The single key string is sent under the plural "keys", unlike "key" in callbacks 49 and
        // 50.
        map.put("keys", key);
        sendCallback("51", map);
    }

    // 兑换码校验(53)
    public void onExchangeCodeVerify(String code, String msg) {
        log("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        // code is a String here, unlike the int codes used elsewhere, so receivers of ids 53 to 58
        // and 62 get text under "code".
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("53", map);
    }

    // 兑换码确认(54)
    public void onExchangeCodeConfirm(String code, String msg) {
        log("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("54", map);
    }

    // 兑换码所有信息(55)
    public void onRedeemGetAllInfo(String code, String msg) {
        log("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("55", map);
    }

    // 兑换获得code(56)
    public void onRedeemGetCode(String code, String msg) {
        log("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("56", map);
    }

    // 校验兑换码(57)
    public void onRedeemVerifyCode(String code, String msg) {
        log("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("57", map);
    }

    // 关闭兑换码(58)
    public void onRedeemOffCode(String code, String msg) {
        log("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("58", map);
    }

    // 第三方登录下的敏感信息(60)
    public void onCheckThirdSensitiveInfo(String result) {
        log("checkThirdSensitiveInfoCallback(60)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("60", map);
    }

    // 通过网络获取国家代码(61)
    public void onOnlineIsoCountryCode(String result) {
        log("OnlineIsoCountryCodeCallback(61)---result:" + result);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", result);
        sendCallback("61", map);
    }

    // 通过 IP 定位回调(62)
    public void onLocationByIp(String code, String msg) {
        log("locationByIpCallback(62)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("msg", msg);
        sendCallback("62", map);
    }

    // 实时地址获取(63)
    public void onLocation(int code, String country, String state, String city, String subLocality, double lat, double lng) {
        log("locationCallback(63), code:" + code + ",country:" + country + ",state:" + state + ",city:" + city + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);
        // A capacity of 16 leaves room for all seven entries without resizing (threshold 12).
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("code", code);
        map.put("country", country);
        map.put("state", state);
        map.put("city", city);
        map.put("subLocality", subLocality);
        // Latitude and longitude are boxed as Double values.
        map.put("lat", lat);
        map.put("lng", lng);
        sendCallback("63", map);
    }

    // 插屏广告展示回调(64)
    public void onShowInterstitialResult(int result) {
        log("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> callData = new HashMap<>(4);
        callData.put("result", result);
        // actionTime is wall-clock milliseconds taken when this method runs, not when the ad was
        // actually shown.
        callData.put("actionTime", System.currentTimeMillis());
        sendCallback("64", callData);
    }

    // 插屏广告关闭回调(65)
    public void onShowInterstitialClose() {
        log("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        HashMap<String, Object> callData = new HashMap<>(2);
        // Sends an empty map rather than null, unlike the no-argument callbacks such as 88, so
        // receivers see a map with no keys for id 65.
        sendCallback("65", callData);
    }

    // 视频播放回调(67)
    public void onVideoPlayFlag(int videoFlag, int result) {
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        // This two-key form of id 67 has no actionTime; the other two methods below add it, so a
        // receiver of 67 must allow for the key being absent.
        HashMap<String, Object> callData = new HashMap<>(2);
        callData.put("videoFlag", videoFlag);
        callData.put("result", result);
        sendCallback("67", callData);
    }

    // 视频播放回调(67) 返回的 Map 中有 actionTime 字段
    public void onVideoPlayTimed(int videoFlag, long actionTime) {
        // Delegates with result fixed at 0. For example, onVideoPlayTimed(3, 1000L) sends
        // videoFlag 3, result 0 and actionTime 1000 under id 67.
        onVideoPlayResult(videoFlag,0,actionTime);
    }
    public void onVideoPlayResult(int videoFlag, int result, long actionTime) {
        // The log omits actionTime even though the map carries it.
        log("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);
        HashMap<String, Object> callData = new HashMap<>(4);
        callData.put("videoFlag", videoFlag);
        callData.put("result", result);
        callData.put("actionTime", actionTime);
        sendCallback("67", callData);
    }

    // 广告ECPM(69) 第一个参数为广告类型，第二个参数是价格
    public void onAdEcpm(int adType, double ecpm) {
        log("adECPMCallBack(69), adzType:" + adType + " ecpm:" + ecpm);
        HashMap<String, Object> callData = new HashMap<>(4);
        // adType is sent under "adzType", the same key callback 71 uses.
        callData.put("adzType", adType);
        callData.put("ecpm", ecpm);
        sendCallback("69", callData);
    }

    // 广告具体价格回调(68) 第三个参数只写入日志
    public void onAdValue(String adzId, double price, HashMap<String, Object> platform) {
        // The platform map appears only in this log line and is not put into the payload.
        log("adValueCallBack(68), adzCode:" + adzId + " revenue:" + price + " gameParam:" + platform);
        HashMap<String, Object> callData = new HashMap<>(4);
        // adzId goes under "adzCode" and price under "revenue".
        callData.put("adzCode", adzId);
        callData.put("revenue", price);
        sendCallback("68", callData);
    }

    // 游戏登入回调(11)
    public void onLoginCallback(int code, String userInfo) {
        // The log shows the code as received, before the -1 mapping below.
        log("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> callData = new HashMap<>(4);
        // Depends on the static appType as last set by getInstance. If getInstance was never
        // called, appType is still "Undefined" and the else branch applies.
        if (AppType.U3D_GAME_APP.name.equals(appType)) {
            callData.put("code", code);
        } else {
            // Code 为 -1 时转换为 0
            callData.put("code", (code == -1) ? 0 : code);
        }
        callData.put("userInfo", userInfo);
        sendCallback("11", callData);
    }

    // 解压回调(90)
    public void onUnZipPathToPath(int code, String msg, String key) {
        // Only key (the mark) is logged; code and msg are not.
        log("unZipPathToPathCallback(90), mark: " + key);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        // msg is sent under "info" and key under "mark", so the argument names do not match the
        // map keys.
        map.put("info", msg);
        map.put("mark", key);
        sendCallback("90", map);
    }

    // 日志上传成功(93)
    public void onGameLogUploadSus() {
        log("gameLogUploadSusCallback(93)");
        sendCallback("93", null);
    }

    // 设置壁纸返回的回调(95)
    public void onSetWallpaperResult(boolean ret) {
        log("setWallpaperForResult(95)---result:" + ret);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", ret);
        sendCallback("95", map);
    }

    // GDPR 弹窗回调(96)
    public void onShowGdprInAppCallback(int num, int state, String adzId) {
        log("showGDPRInAppCallback(96)---requestType:" + num + ",code:" + state + ",msg:" + adzId);
        HashMap<String, Object> map = new HashMap<>(4);
        // num, state and adzId are renamed to "requestType", "code" and "msg" in the payload.
        map.put("requestType", num);
        map.put("code", state);
        map.put("msg", adzId);
        sendCallback("96", map);
    }

    // 关闭积分墙页面回调(97)
    public void onClosedOfferWallAdsPage(String adsCode) {
        log("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("adsCode", adsCode);
        sendCallback("97", map);
    }

    // 积分墙奖励回调(98)
    public void onOfferWallAdsReward(String code, int reward) {
        log("offerWallAdsRewardCallback(98)---adsCode:" + code + ",reward:" + reward);
        HashMap<String, Object> map = new HashMap<>(4);
        // The code argument travels under "adsCode", the same key callback 97 uses.
        map.put("adsCode", code);
        map.put("reward", reward);
        sendCallback("98", map);
    }

    // 回退按键时的回调(102)
    public void onBackKeyBoard() {
        log("backKeyBoard(102)");
        sendCallback("102", null);
    }

    // 接收手表文件回调(109)
    public void onReceiveFileFromWatch(String path) {
        log("receiveFileFromWatchCallBack(109)");
        HashMap<String, Object> map = new HashMap<>(2);
        // The path is sent under "filePath", not "path" as in callbacks 42, 43 and 81.
        map.put("filePath", path);
        sendCallback("109", map);
    }

    // 手表消息回调(108)
    public void onReceiveMessageFromWatch(String msg) {
        log("receiveMessageFromWatchCallBack(108)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("msg", msg);
        sendCallback("108", map);
    }

    // 手表连接初始化回调(107)
    public void onInitWatchConnect(int code) {
        log("initWatchConnect(107)");
        HashMap<String, Object> map = new HashMap<>(2);
        // The int argument named code is sent under "state".
        map.put("state", code);
        sendCallback("107", map);
    }

    // 向手表发送文件的进度回调(113)
    public void onQuerySendFileToWatchProgress(long progress) {
        log("querySendFileToWatchProgress(113)");
        HashMap<String, Object> map = new HashMap<>(2);
        // progress is a long and is boxed as Long.
        map.put("progress", progress);
        sendCallback("113", map);
    }

    // 文件发送的取消的回调(114)
    public void onCancelFileToWatchResult(int code) {
        log("cancelFileToWatchCancelResultCallBack(114)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("114", map);
    }

    // 查询用户排行榜回调(36)
    public void onRanklistQueryUserRankList(int code, String content) {
        // This method and the three ranking callbacks below share the same two-key shape, code and
        // result, and differ only in id: 36, 37, 34 and 35.
        log("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + content);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", content);
        sendCallback("36", map);
    }

    // 查询排行榜回调(37)
    public void onRanklistQueryRankList(int code, String content) {
        log("ranklistQueryRankListCallback(37), code:" + code + ",result:" + content);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", content);
        sendCallback("37", map);
    }

    // 查询排名回调(34)
    public void onRanklistQueryRank(int code, String content) {
        log("ranklistQueryRankCallback(34), code:" + code + ",result:" + content);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", content);
        sendCallback("34", map);
    }

    // 上传分数的回调(35)
    public void onRanklistAddRankData(int code, String content) {
        log("ranklistAddRankDataCallback(35), code:" + code + ",result:" + content);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("result", content);
        sendCallback("35", map);
    }

    // 游戏服务获取用户信息回调(38)
    public void onGameServiceGetUserInfo(int code, String userInfo) {
        log("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("userInfo", userInfo);
        sendCallback("38", map);
    }

    // 屏幕尺寸变化的回调(86)
    public void onScreenSizeChanged(int width, int height) {
        log("notifyScreenSizeChanged(86)");
        HashMap<String, Object> map = new HashMap<>(4);
        // width and height are sent as given; this method does no conversion between units.
        map.put("width", width);
        map.put("height", height);
        sendCallback("86", map);
    }

    // 分享回调(84)
    public void onAfterShareApp(int platType) {
        log("afterShareApp(84)，platType：" + platType);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("platType", platType);
        sendCallback("84", map);
    }

    // uatt 回调(106)
    public void onUattCallback(String value) {
        log("uattCallBack(106)");
        HashMap<String, Object> map = new HashMap<>(4);
        // "code" is always the constant 1, so the only caller-supplied value in this callback is
        // value.
        map.put("code", 1);
        map.put("value", value);
        sendCallback("106", map);
    }

    // 手表与手机的消息连接状态(110)
    public void onReceiveMessageConnectState(int state) {
        log("receiveMessageConnectStateCallBack(110)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("state", state);
        sendCallback("110", map);
    }

    // 向手表传消息的发送结果(111)
    public void onSendMessageToWatchResult(int code) {
        log("sendMessageToWatchSendResultCallBack(111)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("111", map);
    }

    // 向手表发送文件的结果回调(112)
    public void onSendFileToWatchResult(int code) {
        log("sendFileToWatchSendResultCallBack(112)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("code", code);
        sendCallback("112", map);
    }

    // 是否在欧盟地区或者未知地区回调(91)
    public void onRequestLocationInEeaOrUnknown(boolean ret) {
        log("isRequestLocationInEeaOrUnknownCallback(91)，result：" + ret);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("result", ret);
        sendCallback("91", map);
    }

    // 反馈结束回调(92)
    public void onFeedbackOver(String tag) {
        log("feedbackOverCallback(92) tag:" + tag);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("tag", tag);
        sendCallback("92", map);
    }

    // 游戏服务登录回调(118)
    public void onGameServiceSignIn(int code, String message) {
        log("gameServiceSignInCallback(118)---code:" + code + "---message:" + message);
        // No size hint is given, so the map starts at the default capacity of 16.
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        sendCallback("118", map);
    }

    // 录音权限请求回调(119)
    public void onRequestRecordAudioPermission(boolean success) {
        log("requestRecordAudioPermissionCallback(119), success:" + success);
        HashMap<String, Object> map = new HashMap<>(2);
        // The boolean success is sent under "result".
        map.put("result", success);
        sendCallback("119", map);
    }

    // 外站支付结果回调(117)
    public void onExternalPurchaseSuccess(String orderID, String sysErrorMsg) {
        log("onExternalPurchaseSuccessCallBack(117)");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("orderID", orderID);
        // sysErrorMsg is sent under "errorMsg", and orderID keeps its exact capitalisation as the
        // key "orderID".
        map.put("errorMsg", sysErrorMsg);
        sendCallback("117", map);
    }

    /**
     * Sends the id of a newly created order (callback 23).
     */
    public abstract void sendRawMessage(String orderId);

    public abstract int sendResult(int type, String json);

    /**
     * Every on* method except the list-based ones funnels into this method. params may be null
     * (ids 87, 88, 93 and 102) or the caller's own map (id 72).
     */
    public abstract void sendCallback(String callbackId, HashMap<String, Object> params);

    /**
     * Receives the list callbacks 26, 27, 28, 30 and 31 exactly as their callers passed them.
     */
    public abstract void sendListResult(String callbackId, List<Map<String, String>> list);

    public void log(String msg) {
        // Prefixes each message with the current static appType, so lines written before the first
        // getInstance call show "Undefined".
        DebugFlags.log(tag, appType + " " + msg);
    }

    public abstract int getPlatformCode();

    public abstract boolean isReady();

    public abstract int getStatus();

    public abstract int convertCode(int code);
}
