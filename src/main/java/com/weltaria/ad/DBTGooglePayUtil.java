/*
 * Keeps a saved, per-product cache of store purchase orders and moves each order up a fixed ladder
 * of states: payment seen, server confirmed, game notified, then acknowledged or consumed. The
 * billing helper reports owned purchases to onPurchasesUpdated. That method matches them to cached
 * beans, reports them to the server and the game through DBTGooglePayCallback, and gathers
 * subscription tokens for a server status query whose answers fill subsCache. The cache map is the
 * shared state. Every change goes through saveData or removeData, which rewrite the whole map as
 * JSON in SharedPreferences. initSDK must run first, because it loads that cache and creates the
 * helper that the other methods call.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e;
import com.android.billingclient.api.k;
import com.android.billingclient.api.m;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.weltaria.ad.googlepay.DBTNetCallback;
import com.weltaria.ad.googlepay.DBTPayNetUtil;
import com.weltaria.ad.googlepay.QuerySubsRequest;
import com.weltaria.ad.googlepay.QuerySubsResponse;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.b;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.y;
import com.weltaria.common.utils.z;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.UserGameHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * isQuerySubsDone and querySubsCallback work as a handshake. A subscription caller either gets its
 * callback at once or waits until a later query path calls doQuerySubsAsync again. The maps are
 * concurrent, but the bean lists inside them are plain ArrayLists.
 */
public class DBTGooglePayUtil {
	private static final String TAG = "DBT-PayManager";                                                           // 日志名

	private Context mContext;
	/**
	 * Created in initSDK. buy, loadProductInfo, onResume and destroy check it for null, but
	 * queryPurchases and querySubsAsync call it directly, so they need initSDK to have run.
	 */
	private DBTGooglePayHelper helper;
	/**
	 * Receives server reports (doServerResult), game notifications (doEvent) and buy errors.
	 * dispose and disposeSubs call it without a null check, so initSDK must set it before any
	 * purchases arrive.
	 */
	private DBTGooglePayCallback mConsumeCallback;
	/**
	 * Keyed by product ID, with one bean per order that saveData matches on dbtOrderNo. getSPData
	 * and clearAllAlreadyBuy replace the whole map object, so read the field each time instead of
	 * keeping a reference to it.
	 */
	private Map<String, List<DBTGoogleBean>> paySuccessCache = new ConcurrentHashMap<>();                 // 支付成功的结果缓存
	private Map<String, QuerySubsResponse.Status> subsCache = new ConcurrentHashMap<>();                  // 订阅查询的结果, 每次查询会清空
	/**
	 * Filled by loadProductInfo's async queries, keyed by skuDetails.e(). getProductInfo returns
	 * an empty string for any ID that is not loaded yet.
	 */
	private Map<String, k> productInfo = new ConcurrentHashMap<>();                    // 内购商品信息
	private boolean isQueryingSubs = false;                                                                 // 是否正在查询订阅状态
	private boolean isQueryRestoreDone = false;                                                             // 是否查询恢复购买结束
	/**
	 * Holds one parked subscription callback. A second parked callback replaces the first one.
	 */
	private DBTGoogleQuerySubsCallback querySubsCallback;
	public boolean isQuerySubsDone = false;                                                                 // 是否查询订阅状态结束
	/**
	 * Gets onRetryPay each time a subscription status query ends, whether it succeeded or failed.
	 */
	private DBTGooglePreviousCallback previousCallback;
	/**
	 * Product IDs of purchases whose purchase.a() value is not 1. Rebuilt on every
	 * onPurchasesUpdated call, it keeps cached orders for those products from being reported as
	 * failed.
	 */
	private List<String> pendingSku = new ArrayList<>();

	/**
	 * The saved cache is loaded before the helper is created. This way, purchases reported right
	 * after billing setup are matched against saved orders, not an empty map.
	 */
	public void initSDK(final Activity activity, String payKey, DBTGooglePayCallback consumeCallback) {
		mConsumeCallback = consumeCallback;
		mContext = activity;
		getSPData();

		helper = new DBTGooglePayHelper();
		helper.initSDK(activity, payKey, new DBTGoogleUpdatesListener() {

			// doQuerySubsAsync runs the waiting subscription callback only if isQuerySubsDone is
			// already true. Otherwise the callback stays parked.
			@Override
			public void onInitFail() {
				mainToast("please check google play");
				if (querySubsCallback != null) {
					doQuerySubsAsync(querySubsCallback);
				}
			}

			// Finishing setup starts a purchase query, and its answer comes back through
			// onPurchasesUpdated. This is how the cache is reconciled on every start.
			@Override
			public void onBillingClientSetupFinished() {
				helper.queryPurchases();
			}

			// On a zero result, the first bean in any product list whose token matches is marked
			// CONSUME and saved; saveData then drops it if the product is a type-1 item. Any other
			// result passes the token to the helper's removeToBeConsumed and leaves the bean's
			// state as it was.
			@Override
			public void onConsumeFinished(String token, e result) {
				log("onConsumeFinished---result.getResponseCode():" + result.a());
				if (result.a() == 0) {
					if (paySuccessCache == null)
						return;

					for (String proId : paySuccessCache.keySet()) {
						List<DBTGoogleBean> googleBeanList = paySuccessCache.get(proId);
						if (googleBeanList == null)
							continue;

						for (int i = 0; i < googleBeanList.size(); i++) {
							DBTGoogleBean googleBean = googleBeanList.get(i);
							if (token.equals(googleBean.getGoogleToken())) {
								googleBean.setStateMachine(DBTGoogleMachineEnum.CONSUME.code);
								saveData(googleBean);
								return;
							}
						}
					}
				} else {
					if (helper != null) {
						helper.removeToBeConsumed(token);
					}
				}
			}

			// Reconciles the store's list with the cache in three passes. First it splits
			// purchases into pending and completed. Then it runs each completed purchase through
			// dispose and saveData while gathering subscription tokens. Last, it sweeps the whole
			// cache for orders the store no longer lists. isQuerySubsDone is cleared first so
			// getSubscriptionResult waits for this pass.
			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {
				log("onPurchasesUpdated");
				isQuerySubsDone = false;
				pendingSku = new ArrayList<>();

				List<String> skus = new ArrayList<>();
				Map<String, List<Purchase>> map = new HashMap<>();                                          // 去重后的支付信息

				// With nothing owned, subscription results are dropped and both restore and
				// subscription queries count as finished. A waiting subscription callback then
				// finds an empty subsCache and reports status 0. The cache itself is wiped only
				// when the local remove-ads flag is set.
				if (purchases == null || purchases.isEmpty()) {
					log("onPurchasesUpdated purchases为空");
					subsCache.clear();                                                                      // 清空订阅的信息
					isQueryRestoreDone = true;                                                              // 结束恢复订阅的标记
					isQuerySubsDone = true;

					if (querySubsCallback != null) {
						doQuerySubsAsync(querySubsCallback);
					}
					clearAllAlreadyBuy();                                                                   // 清空内购的信息
				} else {
					log("purchases.size():" + purchases.size());
					boolean isUpdateRemoveAds = true;
					String pkgName = CommonUtil.getAppPkgName(UserApp.curApp().getMainAct());
					// This flag starts true only in the two packages named here. It is turned off
					// as soon as a completed purchase's product ID contains "removead", so
					// clearRemoveAds runs only when such a package owns no remove-ads purchase.
					if (pkgName.equals("com.block.game.jigsaw.puzzles")                                 // fun jigsaw puzzle，2个包名
							|| pkgName.equals("com.rejoy.block.logic")) {                                  // Fun Logic
						isUpdateRemoveAds = true;
					} else {
						isUpdateRemoveAds = false;
					}

					List<QuerySubsRequest.QueryItem> queryItemList = new ArrayList<>();
					for (int i = 0; i < purchases.size(); i++) {
						Purchase purchase = purchases.get(i);
						log("purchase.getPurchaseState---:" + purchase.a());
						// Only element 0 of purchase.g() is used as the product key, here and
						// again in the grouping pass below.
						String sku = purchase.g().get(0);
						log("sku:" + sku);
						skus.add(sku);

						// Any purchase.a() value other than 1 marks the product as pending. Only
						// purchases with value 1 are grouped and processed further.
						if (purchase.a() != 1) {
							pendingSku.add(sku);
						} else {
							if (isUpdateRemoveAds && sku.contains("removead")) {
								isUpdateRemoveAds = false;
							}
							// Grouping keeps several orders of one product together. For example,
							// two completed purchases of the same item give one map entry holding
							// a two-element list.
							List<Purchase> purchaseArrayList = map.get(sku);
							if (purchaseArrayList == null) {
								purchaseArrayList = new ArrayList<>();
							}
							purchaseArrayList.add(purchase);
							map.put(sku, purchaseArrayList);
						}
					}

					for (Map.Entry<String, List<Purchase>> entry : map.entrySet()) {
						List<Purchase> purchaseArrayList = entry.getValue();
						for (int i = 0; i < purchaseArrayList.size(); i++) {
							Purchase purchase = purchaseArrayList.get(i);
							String sku = purchase.g().get(0);
							log("sku:" + sku);
							String orderId = purchase.c();
							String receipt = purchase.d();
							String token = purchase.e();
							String developerPayload = purchase.b();
							String isAutoRenewing = String.valueOf(purchase.i());
							String isAcknowledged = String.valueOf(purchase.h());

							// These parameters go to the server with every report. currency is
							// always the fixed string "USD", whatever the store price uses.
							HashMap<String, String> paramsMap = new HashMap<>();
							paramsMap.put("platOrderNo", orderId);
							paramsMap.put("receipt", receipt);
							paramsMap.put("token", token);
							paramsMap.put("productId", sku);
							paramsMap.put("currency", "USD");
							paramsMap.put("developerPayload", developerPayload);
							paramsMap.put("isAutoRenewing", isAutoRenewing);
							paramsMap.put("isAcknowledged", isAcknowledged);

							DBTGoogleBean cacheBean = null;
							// This reuses and promotes the first cached bean for the product that
							// is still below PAY_SUCCESS, such as the bean buy saved. If every
							// cached bean is already at PAY_SUCCESS or beyond, the loop ends
							// holding a fresh bean, so a finished order is never overwritten with
							// the new purchase's data.
							if (paySuccessCache.containsKey(sku)) {                                     // 如果这个订单已经在缓存中，更新订单缓存
								if (paySuccessCache.get(sku) != null) {
									List<DBTGoogleBean> googleBeanList = paySuccessCache.get(sku);
									if (googleBeanList != null) {
										for (int j = 0; j < googleBeanList.size(); j++) {
											cacheBean = googleBeanList.get(j);
											if (cacheBean.getStateMachine() < DBTGoogleMachineEnum.PAY_SUCCESS.code) {
												cacheBean.setStateMachine(DBTGoogleMachineEnum.PAY_SUCCESS.code);
												break;
											} else {
												cacheBean = new DBTGoogleBean();
												cacheBean.setStateMachine(DBTGoogleMachineEnum.PAY_SUCCESS.code);
											}
										}
									}
								}
							}
							if (cacheBean == null) {                                                    // 缓存中没有
								cacheBean = new DBTGoogleBean();
								cacheBean.setStateMachine(DBTGoogleMachineEnum.PAY_SUCCESS.code);
							}

							// When purchase.h() is true, the bean jumps straight to CONSUME.
							// dispose then only reports it to the server again, with no follow-up
							// runnable.
							if (purchase.h()) {                                                            // 判断是否确认，确认的话就直接到最后一个状态，防止后面再处理
								cacheBean.setStateMachine(DBTGoogleMachineEnum.CONSUME.code);
							}
							cacheBean.setPlatOrderNo(orderId);
							cacheBean.setProId(sku);
							cacheBean.setGoogleToken(token);
							if (cacheBean.getType() != 0) {                                             // type是0的，说明不是app调用的购买接口，不需要回调一些参数到server
								paramsMap.put("type", "" + cacheBean.getType());
								paramsMap.put("dbtOrderNo", cacheBean.getDbtOrderNo());
								paramsMap.put("productName", cacheBean.getProductName());
								paramsMap.put("price", "" + cacheBean.getPrice());
							}

							// Without a stored type, PayConstant supplies one by product ID. A
							// product it does not know keeps type 0, which dispose ignores and
							// which never joins the subscription query.
							if (cacheBean.getType() == 0) {
								PayConstant.PayItem payItem = PayConstant.PayItem.getItemByPayId(sku);
								if (payItem != null) {
									cacheBean.setType(payItem.type);
									paramsMap.put("type", "" + cacheBean.getType());
								}
							}
							// saveData runs after dispose, so any state change dispose makes
							// directly is stored with this save. Changes made later inside the
							// server runnables reach storage only on the next saveData or
							// removeData.
							dispose(paramsMap, cacheBean);
							saveData(cacheBean);

							// dispose does not handle type 3 orders. Their reports wait for the
							// server status query, after which disposeSubs moves them forward.
							if (cacheBean.getType() == 3) {                                             // 只判断订阅方式的
								QuerySubsRequest.QueryItem queryItem = new QuerySubsRequest.QueryItem();
								queryItem.setSubscriptionId(cacheBean.getProId());
								queryItem.setPurchaseToken(cacheBean.getGoogleToken());
								queryItemList.add(queryItem);
							}
						}
					}

					// From here on, restoreProduct and isNeedRestore treat the restore as
					// finished, even while a subscription query may still be running.
					isQueryRestoreDone = true;

					if (!queryItemList.isEmpty()) {
						log("queryItemList:" + queryItemList.toString());
						querySubs(queryItemList);
					} else {
						isQuerySubsDone = true;
					}
					if (isUpdateRemoveAds) {
						clearRemoveAds();                                                                       // 上报过没有去广告订单，缓存却有去广告记录，就清除
					}
				}
				// Final sweep over every cached order, including products absent from this
				// purchase list, so orders left over from earlier sessions are settled too.
				if (paySuccessCache.size() > 0) {
					if (pendingSku.size() > 0) {
						log("pendingSku:" + pendingSku.toString());
					}
					for (Map.Entry<String, List<DBTGoogleBean>> entry : paySuccessCache.entrySet()) {
						List<DBTGoogleBean> googleBeanList = entry.getValue();
						if (googleBeanList == null)
							continue;
						for (int i = 0; i < googleBeanList.size(); i++) {
							DBTGoogleBean cacheBean = googleBeanList.get(i);
							if (cacheBean == null)
								continue;

							// An order still at INIT whose product is not pending in the store
							// counts as a payment that never completed. It is reported to the game
							// as failed, but the bean itself stays in the cache.
							if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.INIT.code) {
								if (!pendingSku.contains(cacheBean.getProId())) {
									log("cacheBean missed:" + cacheBean.toString());
									if (mConsumeCallback != null) {
										DBTGooglePayHelper.notifyBuyError(cacheBean.getDbtOrderNo(), PayManager.payFailedTips, "last payment failed", mConsumeCallback);
									}
								}
							}

							PayConstant.PayItem payItem = PayConstant.PayItem.getItemByPayId(cacheBean.getProId());
							// A type-1 order past INIT whose product appears nowhere in this
							// purchase list, pending or not, is taken as already consumed. Marking
							// it CONSUME lets saveData prune it.
							if (payItem != null && payItem.type == 1) {                        // 消耗品付费，提前移除
								if (cacheBean.getStateMachine() != DBTGoogleMachineEnum.INIT.code
										&& cacheBean.getStateMachine() != DBTGoogleMachineEnum.CONSUME.code
										&& !skus.contains(cacheBean.getProId())) {
									cacheBean.setStateMachine(DBTGoogleMachineEnum.CONSUME.code);
									saveData(cacheBean);
								}
							}
						}
					}
				}
			}

			/**
			 * 按缓存订单的状态继续处理支付结果
			 * @param paramsMap 回调服务器的参数
			 * @param cacheBean 缓存的订单
			 */
			private void dispose(final HashMap<String, String> paramsMap, final DBTGoogleBean cacheBean) {
				log("dispose---cacheBean:" + cacheBean.toString());
				// Type 2 orders end with acknowledgePurchase and type 1 orders with consumeAsync.
				// Each state resumes the ladder where it stopped: an order at SERVER_SUCCESS skips
				// the server report, and one at EVENT_SUCCESS only repeats the final store call.
				// Other types pass through untouched.
				if (cacheBean.getType() == 2) {
					if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.PAY_SUCCESS.code) {     // 支付成功，回调服务器
						// The runnable given to doServerResult holds the remaining steps in order:
						// SERVER_SUCCESS, doEvent, EVENT_SUCCESS, then the store call. Inside it,
						// the state names the last step finished before the next one starts.
						mConsumeCallback.doServerResult(true, paramsMap, new Runnable() {

							@Override
							public void run() {
								cacheBean.setStateMachine(DBTGoogleMachineEnum.SERVER_SUCCESS.code);    // 更新状态为服务器返回成功的状态

								mConsumeCallback.doEvent(paramsMap);        // 通知游戏方支付成功
								cacheBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);     // 更新状态为前端返回成功的状态

								helper.acknowledgePurchase(cacheBean.getGoogleToken());                    // 进行确认
							}
						});
					} else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.SERVER_SUCCESS.code) {   // 服务器返回成功
						mConsumeCallback.doEvent(paramsMap);        // 通知游戏方支付成功
						cacheBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);         // 更新状态为前端返回成功
					} else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.EVENT_SUCCESS.code) {     // 前端返回成功
						helper.acknowledgePurchase(cacheBean.getGoogleToken());                        // 进行确认
					} else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.CONSUME.code) {   // 已经确认了，就不做任务处理，只通知服务器支付
						// The null runnable means the server hears about the order again, but no
						// further step follows.
						mConsumeCallback.doServerResult(true, paramsMap, null);
					}
				} else if (cacheBean.getType() == 1) {
					if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.PAY_SUCCESS.code) {     // 支付成功之后处理逻辑
						mConsumeCallback.doServerResult(true, paramsMap, new Runnable() {

							@Override
							public void run() {
								cacheBean.setStateMachine(DBTGoogleMachineEnum.SERVER_SUCCESS.code);    // 更新状态为服务器返回成功的状态

								mConsumeCallback.doEvent(paramsMap);        // 通知游戏方支付成功
								cacheBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);     // 更新状态为前端返回成功的状态

								helper.consumeAsync(cacheBean.getGoogleToken());                              // 进行消耗
							}
						});
					} else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.SERVER_SUCCESS.code) {   // 服务器回调成功
						mConsumeCallback.doEvent(paramsMap);        // 通知游戏方支付成功
						cacheBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);         // 更新状态为前端返回成功
					}else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.EVENT_SUCCESS.code) {     // 前端返回成功
						helper.consumeAsync(cacheBean.getGoogleToken());                              // 进行消耗
					}else if (cacheBean.getStateMachine() == DBTGoogleMachineEnum.CONSUME.code) {   // 已经消耗了，就不做任务处理，只通知服务器支付
						mConsumeCallback.doServerResult(true, paramsMap, null);
					}
				}
			}
		});
	}

	/**
	 * 订单失败时，移除未消耗的缓存订单
	 * @param dbtOrderNo
	 */
	public void setFailedOrderStateMachine(String dbtOrderNo) {
		// The first bean with this order number and a state below CONSUME triggers removeData on
		// its product ID. That drops every order cached for the product. For example, a failed
		// order "A" removes a finished order "B" of the same product as well. dbtOrderNo must not
		// be null, since equals is called on it.
		for (Map.Entry<String, List<DBTGoogleBean>> entry : paySuccessCache.entrySet()) {
			List<DBTGoogleBean> googleBeanList = entry.getValue();
			if (googleBeanList == null)
				continue;

			for (int i = 0; i < googleBeanList.size(); i++) {
				DBTGoogleBean cacheBean = googleBeanList.get(i);
				if (dbtOrderNo.equals(cacheBean.getDbtOrderNo())
						&& cacheBean.getStateMachine() < DBTGoogleMachineEnum.CONSUME.code) {
					removeData(cacheBean.getProId());
					return;
				}
			}
		}
	}

	/**
	 * 查询订阅产品状态信息
	 * @param list
	 */
	private void querySubs(List<QuerySubsRequest.QueryItem> list) {
		log("querySubs");
		// A call made while a query is running is dropped, and its items are not queued. Both
		// onSuccess and onFailed clear the flag, so the next onPurchasesUpdated can query again.
		if (isQueryingSubs)
			return;

		isQueryingSubs = true;

		log("querySubs---spList:" + list.toString());
		DBTPayNetUtil.querySubsStatus(list, new DBTNetCallback<QuerySubsResponse>() {

			@Override
			public void onSuccess(QuerySubsResponse querySubsResponse) {
				log("querySubs---onSuccess:" + querySubsResponse.toString());
				// Both callbacks clear subsCache first. getSubscriptionResult therefore sees only
				// this response's rows, and a product missing from the response gives status 0.
				subsCache.clear();                                              // 先清空缓存的信息，再添加新的内容

				List<QuerySubsResponse.Status> statusList = querySubsResponse.getSpList();
				if (statusList.size() > 0) {
					for (final QuerySubsResponse.Status status : statusList) {
						if (status.getPaymentState() == 0) {
							String proId = status.getSubscriptionId();
						}

						// Every returned row is stored and passed to disposeSubs, whatever its
						// payment state.
						subsCache.put(status.getSubscriptionId(), status);
						disposeSubs(status);
					}
				}

				isQueryingSubs = false;
				// The done flag is set before onRetryPay and the waiting callback run. Both
				// therefore see isQuerySubsDone as true, and doQuerySubsAsync runs the parked
				// callback at once.
				isQuerySubsDone = true;
				if (previousCallback != null) {
					previousCallback.onRetryPay();                          // 订阅状态查询完毕之后，再一次重试支付
				}

				if (querySubsCallback != null) {
					doQuerySubsAsync(querySubsCallback);
				}
			}

			@Override
			public void onFailed(String code, String errorMsg) {
				log("querySubs---onFailed---code:" + code + ",errorMsg:" + errorMsg);
				subsCache.clear();                                              // 先清空缓存的信息

				isQueryingSubs = false;
				isQuerySubsDone = true;
				if (previousCallback != null) {
					previousCallback.onRetryPay();                          // 订阅状态查询完毕之后，再一次重试支付
				}

				if (querySubsCallback != null) {
					doQuerySubsAsync(querySubsCallback);
				}
			}
		});
	}

	/**
	 * 更新订阅缓存状态
	 * @param status
	 */
	private void disposeSubs(QuerySubsResponse.Status status) {
		// Only rows with insertStatus 0 that are not expired move the cached subscription orders
		// forward; other rows are just kept in subsCache. Each bean climbs the same ladder as a
		// type-2 order, and reports send only platOrderNo and dbtOrderNo.
		if (status.getInsertStatus() == 0 && status.getIsExpired() == 0) {
			String proId = status.getSubscriptionId();
			List<DBTGoogleBean> googleBeanList = paySuccessCache.get(proId);
			if (googleBeanList == null)
				return;

			for (int i=0; i<googleBeanList.size(); i++) {
				final DBTGoogleBean googleBean = googleBeanList.get(i);
				if (googleBean == null)
					return;

				final HashMap<String, String> map = new HashMap<>();
				map.put("platOrderNo", googleBean.getPlatOrderNo());
				map.put("dbtOrderNo", googleBean.getDbtOrderNo());

				if (googleBean.getStateMachine() == DBTGoogleMachineEnum.PAY_SUCCESS.code) {     // 支付成功，回调服务器
					mConsumeCallback.doServerResult(true, map, new Runnable() {

						@Override
						public void run() {
							googleBean.setStateMachine(DBTGoogleMachineEnum.SERVER_SUCCESS.code);    // 更新状态为服务器返回成功的状态

							mConsumeCallback.doEvent(map);        // 通知游戏方支付成功
							googleBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);     // 更新状态为前端返回成功的状态

							helper.acknowledgePurchase(googleBean.getGoogleToken());                    // 进行确认
						}
					});
				} else if (googleBean.getStateMachine() == DBTGoogleMachineEnum.SERVER_SUCCESS.code) {   // 服务器返回成功
					mConsumeCallback.doEvent(map);        // 通知游戏方支付成功
					googleBean.setStateMachine(DBTGoogleMachineEnum.EVENT_SUCCESS.code);         // 更新状态为前端返回成功
				} else if (googleBean.getStateMachine() == DBTGoogleMachineEnum.EVENT_SUCCESS.code) {     // 前端返回成功
					helper.acknowledgePurchase(googleBean.getGoogleToken());                        // 进行确认
				} else if (googleBean.getStateMachine() == DBTGoogleMachineEnum.CONSUME.code) {   // 已经确认了，就不做任务处理，只通知服务器支付
					mConsumeCallback.doServerResult(true, map, null);
				}
			}
		}
	}

	public void onResume() {
		// Passes the lifecycle call to the helper. The null check covers calls made before
		// initSDK.
		if (helper != null) {
			helper.onResume();
		}
	}

	public void destroy() {
		if (helper != null) {
			helper.destroy();
		}
	}

	/**
	 * 查询产品的信息
	 * @param productIDs 例如：order_1:order_2:order_3 (以:分割)
	 */
	public void loadProductInfo(String productIDs) {
		log("loadProductInfo---skus:" + productIDs);
		String[] skus;
		// A string without ":" becomes a one-element array, and "a:b:c" becomes three IDs. Each ID
		// must be known to PayConstant.PayItem.getItemByPayId, because its type is read directly.
		if (!productIDs.contains(":")) {
			skus = new String[]{productIDs};
		} else {
			skus = productIDs.split(":");
		}
		if (helper == null) {
			log("查询产品的信息错误");
			return;
		}

		List<String> skuListSubS = new ArrayList<>();
		List<String> skuListInApp = new ArrayList<>();
		for (String sku : skus) {
			PayConstant.PayItem payItem = PayConstant.PayItem.getItemByPayId(sku);
			if (payItem.type == 1 || payItem.type == 2) {                                                  // 1：消耗品方式，2：永久消费方式（去广告）
				skuListInApp.add(sku);
			} else {
				skuListSubS.add(sku);
			}
		}
		// Two queries are issued, one per kind, even when a list is empty. Results land in
		// productInfo as they arrive, so getProductInfo may at first see only part of them.
		Map<String, List<String>> map = new HashMap<>();
		map.put("inapp", skuListInApp);
		map.put("subs", skuListSubS);
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			String type = entry.getKey();
			List<String> skus2 = entry.getValue();
			helper.querySkuDetailsAsync(type, skus2, new m() {

				@Override
				public void onSkuDetailsResponse(e result, List<k> skuDetailsList) {
					// A failed or empty response leaves productInfo as it was, so details from
					// earlier loads are kept.
					if (result.a() == 0) {
						if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
							for (k skuDetails : skuDetailsList) {
								if (skuDetails != null) {
									productInfo.put(skuDetails.e(), skuDetails);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 获取产品的信息
	 * @param productId
	 * @return 返回格式：productID:title:description:mPriceWithCurrency:priceCurrencyCode
	 */
	public String getProductInfo(String productId) {
		log("getProductInfo---sku:" + productId);
		String result = "";
		k skuDetails = productInfo.get(productId);
		if (skuDetails != null) {
			String mPrice = skuDetails.c();
			String mPriceWithCurrency;
			// The pattern takes everything from the first digit to the last digit, dropping the
			// currency text around it: "$11.00" gives "11.00" and "RMB110.0" gives "110.0". A
			// one-digit price such as "$5" has no two digits to match, so the full string, symbol
			// included, is used.
			Pattern p = Pattern.compile("(\\d.*\\d)");
			Matcher m = p.matcher(skuDetails.c());
			if (m.find()) {
				mPriceWithCurrency = m.group(1);
			}else{
				mPriceWithCurrency = mPrice;
			}
			// Fields are joined with ":", so a title or description that contains ":" moves the
			// later fields for a caller that splits by position.
			result = skuDetails.e() + ":" + skuDetails.f() + ":" + skuDetails.a() + ":" +
					mPriceWithCurrency + ":" + skuDetails.d();
			log("getProductInfo---result:" + result);
		}
		return result;
	}

	/**
	 * 购买产品
	 * @param mActivity
	 * @param productID 产品ID
	 * @param title 产品标题
	 * @param price 产品价格
	 * @param dbtOrderID 订单号
	 * @param type 支付方式：1：可消耗产品（数量可累加计算）/ 2：不可消耗方式（支付一次即可）/ 3：subscription方式，周期性支付 （自动会连续支付）
	 * @param callback
	 * @param buy 是否在查询到商品详情后发起购买
	 */
	public void buy(final Activity mActivity, final String productID, final String title, final Float price, final String dbtOrderID, int type,
                    final DBTGooglePayCurrencyCallback callback, final boolean buy) {
		log("buy");
		if (helper == null){
			log("buy()支付错误");
			DBTGooglePayHelper.notifyBuyError(dbtOrderID, PayManager.payFailedTips, "helper is null", mConsumeCallback);
			return;
		}
		// 1.初始化商品信息
		final List<String> skuList = new ArrayList<>();
		skuList.add(productID);
		String payType = "";
		// Only type 3 queries "subs". Types 1 and 2, and any other value, query "inapp".
		if (type == 3) {                                            // 订阅支付方式
			payType = "subs";
		} else if (type == 2) {
			payType = "inapp";
		} else {
			payType = "inapp";
		}

		// The order is saved before the details query. It therefore exists in the cache with state
		// 0, and onPurchasesUpdated can settle it even if the purchase flow never starts.
		DBTGoogleBean bean = new DBTGoogleBean();
		bean.setStateMachine(0);
		bean.setType(type);
		bean.setProId(productID);
		bean.setPrice(price);
		bean.setProductName(title);
		bean.setDbtOrderNo(dbtOrderID);
		saveData(bean);

		helper.querySkuDetailsAsync(payType, skuList, new m() {

			@Override
			public void onSkuDetailsResponse(e result, List<k> skuDetailsList) {
				if (result.a() == 0) {                                                                  // BillingResponseCode.OK
					log("querySkuDetailsAsync()根据产品ID查询产品详情成功");
					if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
						for (k skuDetails : skuDetailsList) {
							if (skuDetails == null) {
								log("querySkuDetailsAsync()根据产品ID查询产品详情成功,返回数据为空");
								// Each failure path reports through notifyBuyError with its own
								// message, so the caller hears about a failure whichever way the
								// query went.
								DBTGooglePayHelper.notifyBuyError(dbtOrderID, PayManager.payFailedTips, "query failed, code: 21", mConsumeCallback);
							} else {
								String priceWithCurrency = skuDetails.c();                              // 例如：￥11.00 / $11.00 注意:包含货币符号的货币字符串，带本地货币简称"RMB110.0"
								String priceCurrencyCode = skuDetails.d();                             // currency code "CNY"/"USD"
								log("google price:" + priceWithCurrency);
								log("currencyCode:" + priceCurrencyCode);
								PayData payData = new PayData();
								payData.orderNum = dbtOrderID;
								payData.pltOrderNum = dbtOrderID;
								payData.productId = productID;
								payData.productDesc = title;
								payData.productPrice = price;

								// Price override: if the matched number text, converted by z.a, is
								// not zero and the product has cached orders, every cached bean
								// for that product takes the store price, not only this order.
								// PayData then records that price as well. Otherwise the caller's
								// price stays.
								List<DBTGoogleBean> googleBeanList = paySuccessCache.get(skuDetails.e());
								Pattern p = Pattern.compile("(\\d.*\\d)");
								Matcher m = p.matcher(priceWithCurrency);
								if (m.find()) {
									String priceNum = m.group(1);
									log("priceNum:" + priceNum);
									float priceFloat = (float) z.a(priceNum, 0.0D);
									if (priceFloat != 0 && googleBeanList != null) {
										log("googleBeanList:" + googleBeanList);
										for (int i = 0; i < googleBeanList.size(); i++) {
											DBTGoogleBean cacheBean = googleBeanList.get(i);
											if (cacheBean != null) {
												cacheBean.setPrice(priceFloat);
												saveData(cacheBean);
											}
										}
										payData.productPrice = priceFloat;
									}
								}

								// The local row is written before the purchase flow starts, so it
								// exists even when buy is false and no flow is launched.
								PaySqliteHelper.getInstance(mContext).insertPayData(payData);      // 保存到本地数据库中,供查询使用

								callback.onGetCurrency(priceCurrencyCode);
								// With buy false, the call only reports the currency and records
								// the local row. The order bean stays in the cache with state 0.
								if (buy) {
									buyProduct(mActivity, dbtOrderID, skuDetails, mConsumeCallback);
								}
							}
						}
					} else {
						log("querySkuDetailsAsync()根据产品ID查询产品详情成功,返回数据不对");
						DBTGooglePayHelper.notifyBuyError(dbtOrderID, PayManager.payFailedTips, "query failed, code: 22", mConsumeCallback);
					}
				} else {
					log("querySkuDetailsAsync()根据产品ID查询产品详情 error response: " + result.a());
					DBTGooglePayHelper.notifyBuyError(dbtOrderID, PayManager.payFailedTips, "query failed, error code:23 responseCode:" + result.a(), mConsumeCallback);
				}
			}
		});
	}

	private void buyProduct(Activity activity, final String dbtOrderID,  k skuDetails, DBTGooglePayCallback callback) {
		helper.initiatePurchaseFlow(activity, dbtOrderID, skuDetails, callback);                                          // 启动购买流程
	}

	/**
	 * 检查单次支付是否以购买
	 * @param productID 产品ID
	 * @param payType 付费类型 1,2,3 1：消耗品，2: 永久性付费 3：订阅付费
	 */
	public void checkIsAlreadyBuy(String productID, int payType, DBTGooglePreviousCallback previousCallback) {
		// Answers only through the previousCallback parameter. Subscriptions and consumables are
		// always allowed. A type 2 product is refused through isAlreadyBuy only when its first
		// cached bean is at PAY_SUCCESS or beyond. Only element 0 of the list is checked.
		log("checkIsAlreadyBuy---proId:" + productID + ",type:" + payType);
		this.previousCallback = null;

		String desc = b.a(UserApp.curApp().getMainAct());
		if (desc.equals("")){                                                       // 没有网络
			previousCallback.onFail(-1, PayManager.networkErrorTips);
			return;
		}

		if (payType == 3) {                                                         // 订阅的有缓存，每次初始化都会去请求更新
			previousCallback.allowBuy();
		} else {
			List<DBTGoogleBean> googleBeanList = paySuccessCache.get(productID);
			if (googleBeanList == null || googleBeanList.size() <= 0) {             // 没有购买过改商品
				previousCallback.allowBuy();
			} else {
				DBTGoogleBean cacheBean = googleBeanList.get(0);
				if (cacheBean != null) {
					// This changes the cached bean in memory only. It is written to storage on the
					// next saveData or removeData.
					cacheBean.setType(payType);                                     // 更正付费方式
					if (payType == 2) {                                             // 永久性付费再次支付时再判断状态
						if (cacheBean.getStateMachine() >= DBTGoogleMachineEnum.PAY_SUCCESS.code) {      // 更改成功状态才表示付费成功，
							previousCallback.isAlreadyBuy(cacheBean);
						} else {
							previousCallback.allowBuy();
						}
					} else {
						previousCallback.allowBuy();
					}
				} else {
					previousCallback.allowBuy();
				}
			}
		}
	}

	/**
	 * 检查手机中是否有谷歌市场
	 * @param context
	 * @return true则表示有这个市场，false表示没有
	 */
	boolean isHaveGooglePlay(Context context) {
		// Returns true when "com.android.vending" is among the installed package names; it is
		// false if getInstalledPackages gives null.
		PackageManager packageManager = context.getPackageManager();      // 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);               // 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<>();                                         // 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		return pName.contains("com.android.vending");                                  // 判断pName中是否有该包名的存在
	}

	/**
	 * Removes the whole list of orders for the product and rewrites the stored map. A null ID
	 * changes nothing.
	 */
	private void removeData(String proId) {
		log("saveData---proId:" + proId);
		if (proId == null)
			return;

		paySuccessCache.remove(proId);
		putSPData();
	}

	private void saveData(DBTGoogleBean cacheBean) {
		log("saveData---cacheBean:" + cacheBean);
		if (cacheBean == null || cacheBean.getProId() == null)
			return;

		// The version is stamped on every save, so it shows the app version at the bean's last
		// save, not at purchase time.
		cacheBean.setVersion(getVersion());

		List<DBTGoogleBean> googleBeanList = paySuccessCache.get(cacheBean.getProId());
		if (googleBeanList == null) {
			googleBeanList = new ArrayList<>();
			googleBeanList.add(cacheBean);
			paySuccessCache.put(cacheBean.getProId(), googleBeanList);
		} else {
			boolean isAdd = false;
			// Every cached bean with the same order number is replaced by this bean. If none
			// matches, it is appended as a new order.
			for (int i = 0; i < googleBeanList.size(); i++) {
				DBTGoogleBean googleBean = googleBeanList.get(i);
				if (googleBean.getDbtOrderNo().equals(cacheBean.getDbtOrderNo())) {
					googleBeanList.set(i, cacheBean);
					isAdd = true;
				}
			}
			if (!isAdd) {
				googleBeanList.add(cacheBean);
			}

			// Prunes type-1 orders that reached CONSUME, so consumables that were bought and used
			// do not build up in storage.
			for (int j=0; j<googleBeanList.size(); j++) {
				DBTGoogleBean cacheBean2 = googleBeanList.get(j);
				if (cacheBean2.getStateMachine() == DBTGoogleMachineEnum.CONSUME.code) {
					PayConstant.PayItem payItem = PayConstant.PayItem.getItemByPayId(cacheBean2.getProId());
					if (payItem != null && payItem.type == 1) {                          // 已消耗的消耗品，从缓存中删除
						googleBeanList.remove(j);
					}
				}
			}

			paySuccessCache.put(cacheBean.getProId(), googleBeanList);
		}
		// Each save rewrites the whole map, so updates to other beans in the same lists are stored
		// too.
		putSPData();
	}

	/**
	 * Writes each product key and its beans to the debug log.
	 */
	private void logCache() {
		log("logCache");
		for (Map.Entry<String, List<DBTGoogleBean>> entry : paySuccessCache.entrySet()) {
			String proid = entry.getKey();
			List<DBTGoogleBean> googleBeanList = entry.getValue();
			log("key:" + proid);
			if (googleBeanList != null) {
				for (int i = 0; i < googleBeanList.size(); i++) {
					DBTGoogleBean dbtGoogleBean = googleBeanList.get(i);
					log("bean:" + dbtGoogleBean.toString());
				}
			}
		}
	}

	/**
	 * 获取app 版本号
	 * @return
	 */
	public String getVersion() {
		// Falls back to "0" when the lookup throws, for example when mContext is still null before
		// initSDK.
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionName;
		} catch (Exception error) {
			error.printStackTrace();
		}
		return "0";
	}

	private void getSPData() {
		// Clearing first means an empty stored string leaves an empty map. A non-empty string
		// replaces the field with a new map parsed by Gson.
		paySuccessCache.clear();

		String spContent = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), "google_pay_cache", "");

		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		Type type = new TypeToken<ConcurrentHashMap<String, List<DBTGoogleBean>>>() {}.getType();
		if (spContent != null && !spContent.equals("")) {
			paySuccessCache = gson.fromJson(spContent, type);
		}
	}

	private void putSPData() {
		// Stores under the same "google_pay_cache" key that getSPData reads back at start-up.
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
		if (paySuccessCache != null) {
			String data = gson.toJson(paySuccessCache);
			SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), "google_pay_cache", data);                                  // 存在sp中
		}
	}

	/**
	 * Becomes true after the first onPurchasesUpdated pass, on either branch, and is never set
	 * back to false in this class.
	 */
	public boolean isNeedRestore() {
		log("isNeedRestore---isQueryRestoreDone:" + isQueryRestoreDone);
		return isQueryRestoreDone;
	}

	/**
	 * 恢复购买
	 * @param productID
	 * @return
	 */
	public String restoreProduct(final String productID) {
		// Returns "" until the first purchase pass has finished, and returns "" without a toast
		// for products PayConstant does not know. Otherwise it returns the order number of the
		// first cached bean at PAY_SUCCESS or beyond.
		log("restoreProduct---productID:" + productID);
		if (!isQueryRestoreDone)
			return "";

		PayConstant.PayItem payItem = PayConstant.PayItem.getItemByPayId(productID);
		if (payItem == null)
			return "";

		List<DBTGoogleBean> googleBeanList = paySuccessCache.get(productID);
		if (googleBeanList != null && googleBeanList.size() > 0) {
			DBTGoogleBean cacheBean = googleBeanList.get(0);
			log("cacheBean:" + cacheBean.toString());
			if (cacheBean != null && cacheBean.getStateMachine() >= DBTGoogleMachineEnum.PAY_SUCCESS.code) {
				String dbtOrderNum = cacheBean.getDbtOrderNo();
				String orderNum = cacheBean.getPlatOrderNo();
				// dbtOrderNo is preferred. When it is empty, the platform order number is
				// returned, and a PayData row built from PayConstant's description and price is
				// inserted if none exists for it yet.
				if (!dbtOrderNum.isEmpty()) {
					orderNum = dbtOrderNum;
				} else {
					PayData payData = new PayData();
					payData.orderNum = orderNum;
					payData.pltOrderNum = orderNum;
					payData.productId = productID;
					payData.productDesc = payItem.des;
					payData.productPrice = (float) z.a(payItem.price, 0.0);

					List<PayData> pList = PaySqliteHelper.getInstance(mContext).queryAll(orderNum);
					if (pList.size() == 0) {                                        // 没有订单记录，要插入的
						PaySqliteHelper.getInstance(mContext).insertPayData(payData);      // 保存到本地数据库中,供查询使用
					}
				}

				return orderNum;
			} else {
				mainToast(PayManager.noRestorableTips);
			}
		} else {
			mainToast(PayManager.noRestorableTips);
		}
		return "";
	}

	/**
	 * 获取订阅状态结果
	 * @param productId 订阅产品ID
	 */
	public void getSubscriptionResult(final String productId) {
		// Answers through doSubsCallback with one of these statuses: 0 for an empty b.a result or
		// no row, 1 while subscribed, 2 when expired, and 3 for insertStatus 1, delivered 500 ms
		// later. While isQuerySubsDone is false, it checks again every 500 ms on the current
		// thread's Looper.
		log("getSubscriptionResult---productId:" + productId + ",isQuerySubsDone:" + isQuerySubsDone);
		final String desc = b.a(UserApp.curApp().getMainAct());
		if (desc.equals("")){                                                       // 没有网络
			doSubsCallback(productId, 0, "");
			return;
		}

		if (isQuerySubsDone == false) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getSubscriptionResult(productId);
				}
			}, 500);
		} else {
			// Starts a fresh purchase and subscription query, so the answer reflects the store
			// now, not an older subsCache.
			querySubsAsync(new DBTGoogleQuerySubsCallback() {

				@Override
				public void onQuerySubsFinish() {
					log("onQuerySubsFinish");
					final QuerySubsResponse.Status status = subsCache.get(productId);
					if (status == null) {
						doSubsCallback(productId, 0, "");
					} else {
						if (status.getInsertStatus() == 1) {                    // 需要补单的套餐，延时500ms之后回调
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									doSubsCallback(productId, 3, status.getExpiryTimeStr());
								}
							}, 500);
						} else {
							int isExpire = 1;
							if (status.getIsExpired() != 0) {                   // 过期状态
								isExpire = 2;
							} else {                                            // 订阅中
								isExpire = 1;
							}
							doSubsCallback(productId, isExpire, status.getExpiryTimeStr());
						}
					}
				}
			});
		}
	}

	/**
	 * Clearing the done flag first makes doQuerySubsAsync park the callback. It can then only run
	 * from a later doQuerySubsAsync call, after the purchase query started on the next line has
	 * come back.
	 */
	private void querySubsAsync(DBTGoogleQuerySubsCallback querySubsCallback) {
		log("querySubsAsync");
		if (isQuerySubsDone) {
			isQuerySubsDone = false;
		}
		doQuerySubsAsync(querySubsCallback);
		helper.queryPurchases();
	}

	private void doQuerySubsAsync(DBTGoogleQuerySubsCallback querySubsCallback) {
		log("doQuerySubsAsync");
		// If the query is done, the slot is cleared before the callback runs. This lets the
		// callback start a new query that parks a new callback.
		if (isQuerySubsDone) {
			this.querySubsCallback = null;
			querySubsCallback.onQuerySubsFinish();
		} else {
			this.querySubsCallback = querySubsCallback;
		}
	}

	/**
	 * Triggers onPurchasesUpdated again through the helper, with no null check, so initSDK must
	 * have run.
	 */
	public void queryPurchases() {
		helper.queryPurchases();
	}

	/**
	 * Forwards the result to the game layer without changing it.
	 */
	private void doSubsCallback(final String productId, final int status, final String expiryTimeStr) {
		log("doSubsCallback---productId:" + productId + ",status:" + status + ",expiryTimeStr:" + expiryTimeStr);
		UserGameHelper.getSubscriptionResultCallBack(productId, status, expiryTimeStr);
	}

	/**
	 * 清空内购结果
	 */
	private void clearAllAlreadyBuy() {
		// Runs only when the store reports no purchases. A non-zero TagRemoveADS flag wipes the
		// entire cache (every product, not only remove-ads), saves that, calls
		// AdsManager.setRestoreAds and resets the flag. With the flag at 0, the cache is kept.
		int removeAds = GameActHelper.getGameUserDefalutIntValue(mContext, "TagRemoveADS", 0);
		log("clearAllAlreadyBuy---removeAds:" + removeAds);
		if (removeAds != 0) {                                                   // 本地记录去广告购买成功
			paySuccessCache = new ConcurrentHashMap<>();
			putSPData();
			AdsManager.setRestoreAds();

			GameActHelper.setGameUserDefalutIntValue(mContext, "TagRemoveADS", 0);                // 本地标记去广告清空
		}
	}

	/**
	 * 恢复去广告需要更新remove ads 标志
	 */
	private void clearRemoveAds() {
		// Needs both a non-zero TagRemoveADS flag and a cached key containing "removead". Only one
		// such key is removed: the last one met while iterating the map.
		int removeAds = GameActHelper.getGameUserDefalutIntValue(mContext, "TagRemoveADS", 0);
		log("clearRemoveAds---removeAds:" + removeAds);
		if (removeAds != 0) {                                                   // 本地记录去广告购买成功
			String removeAdPId = "";
			for (Map.Entry<String, List<DBTGoogleBean>> entry : paySuccessCache.entrySet()) {
				String proid = entry.getKey();
				if (proid.contains("removead")) {
					removeAdPId = proid;
				}
			}
			if (!removeAdPId.equals("")) {
				paySuccessCache.remove(removeAdPId);
				putSPData();

				AdsManager.setRestoreAds();
				GameActHelper.setGameUserDefalutIntValue(mContext, "TagRemoveADS", 0);
			}
		}
	}

	/**
	 * mContext must be an Activity, which initSDK provides. Posting to the UI thread lets
	 * callbacks on other threads show the message.
	 */
	public void mainToast(final String msg) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				y.a().a(msg);
			}
		});
	}

	private void log(String log) {
		// Every log line carries the shared "DBT-PayManager" tag.
		UserApp.LogD(TAG, log);
	}
}
