/*
 * Maps bidding results back to the ChildConfig entries they belong to. addPartnerPlat fills
 * mChildConfig with one inner map per ad zone and platform id. getVirIdsByUnitid reads it by exact
 * unit id and getVirIdsByName by a substring of the action name. getMaxVirIdsByUnitid does not use
 * mChildConfig: it builds a report id with getMaxBiddingReportPid and looks that id up in
 * SdkManager's admobChildConfigs. The first two lookups return null until addPartnerPlat has run
 * for the same adzId and platform id.
 */
package com.jh.utils;

import android.text.TextUtils;

import com.jh.configmanager.ChildConfigManager;

import config.AdzConfig;
import config.ChildConfig;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BiddingReportManager {

    private final static String TAG = "BiddingReportManager";
    public final static int Ironsource_Bidding_Platid = 235;
    public final static int Max_Bidding_Platid = 859;
    public final static int Helium_Bidding_Platid = 128;
    /**
     * The outer key is adzId and platform id joined as strings, so adzId "a1" with platform 235
     * gives "a1235". Each inner map is keyed as addPartnerPlat sets it for that platform.
     */
    private volatile Map<String, Map<String, ChildConfig>> mChildConfig = new HashMap<String, Map<String, ChildConfig>>();

    public final static String CHILD_NAME_GOOGLE_BIDDING = "google";
    public final static String CHILD_NAME_CHARTBOOST = "chartboost";
    public final static String CHILD_NAME_MINTEGRAL = "mintegral";

    private static BiddingReportManager instance;
    public Map<String, String> amazonReportIdMap = new HashMap<>();
    public Map<String, String> bidmachineReportIdMap = new HashMap<>();

    /**
     * Takes the first admobChildConfigs entry that matches the platform id family 820, the same
     * adzId and the Max_Bidding_Platid family. It returns the second comma-separated part of that
     * entry's virId. Returns "" when the map is null or nothing matches.
     */
    private static String getAmazonReportPid(AdzConfig adzConfig){
        String pid = "" ;
        if (com.jh.sdk.SdkManager.getInstance().admobChildConfigs == null){
            return "";
        }
        for (Map.Entry<String, ChildConfig> entry : com.jh.sdk.SdkManager.getInstance().admobChildConfigs.entrySet()) {
            ChildConfig item = entry.getValue();
            // Integer division lets ids that extend 820 by two digits also match: 82012 / 100 is
            // 820.
            if ((item.platformId == 820 || (item.platformId/100 == 820))){
                if ((item.adzId.equals(adzConfig.adzId))){
                    if((item.pPlatId == Max_Bidding_Platid || (item.pPlatId/100 == Max_Bidding_Platid))){
                        String virId = item.virId;
                        // A virId without a comma is skipped. For "x,y" the pid is "y", and break
                        // stops at the first hit.
                        if (virId.contains(",")){
                            pid = virId.split(",")[1];
                            break;
                        }
                    }
                }
            }
        }
        return pid;
    }

    private static String getBidMachineReportPid(AdzConfig adzConfig){
        String pid = "" ;
        if (com.jh.sdk.SdkManager.getInstance().admobChildConfigs == null){
            return "";
        }
        for (Map.Entry<String, ChildConfig> entry : com.jh.sdk.SdkManager.getInstance().admobChildConfigs.entrySet()) {
            ChildConfig item = entry.getValue();
            // Same scan as getAmazonReportPid, but it accepts the 870 and 869 id families and
            // returns the first part of virId.
            if ((item.platformId == 870 || (item.platformId/100 == 870)) || (item.platformId == 869 || (item.platformId/100 == 869))){
                if ((item.adzId.equals(adzConfig.adzId))){
                    if((item.pPlatId == Max_Bidding_Platid || (item.pPlatId/100 == Max_Bidding_Platid))){
                        String virId = item.virId;
                        if (virId.contains(",")){
                            // The first part must end in "0" plus adzType. With adzType 2 and
                            // virId "p102,q", the suffix "02" matches and the pid is "p102".
                            if(virId.split(",")[0].endsWith("0"+adzConfig.adzType)){
                                pid = virId.split(",")[0];
                                break;
                            }
                        }
                    }
                }
            }
        }
        return pid;
    }

    /**
     * Creates the shared instance lazily on first call, re-checking inside the class lock.
     */
    public static BiddingReportManager getInstance() {
        if (instance == null) {
            synchronized (BiddingReportManager.class) {
                if (instance == null) {
                    instance = new BiddingReportManager();
                }
            }
        }
        return instance;
    }
    /**
     * An empty or null list returns before any map is created. Other platform ids get an empty
     * inner map. A repeated key overwrites the earlier entry, so the last one wins.
     */
    public void addPartnerPlat(List<VirIds> virIds, AdzConfig adzConfig, int platformId){
        if (virIds == null || virIds.size() == 0){
            return;
        }
        String confKey = adzConfig.adzId + platformId;
        Map<String, ChildConfig> map = mChildConfig.get(confKey);
        if (map == null){
            map = new HashMap<String, ChildConfig>();
            mChildConfig.put(confKey,map);
        }
        switch (platformId){
            case Ironsource_Bidding_Platid:
                for (VirIds virId : virIds){
                    if (virId == null){
                        continue;
                    }
                    // Entries whose key comes back empty are skipped, so they can never be found
                    // by unit id.
                    String key = ChildConfigManager.getInstance().getVirIdKey(virId,adzConfig);
                    if (TextUtils.isEmpty(key)){
                        continue;
                    }
                    map.put(key,ChildConfigManager.getInstance().createChildConfig(virId,adzConfig,platformId));
                }
                break;

            case Helium_Bidding_Platid:
                for (VirIds virId : virIds){
                    if (virId == null){
                        continue;
                    }
                    // Only ids 177 and 709 have names. Any other id gives "" and is dropped.
                    String childName = getPlatNameById(virId.getPlatformId());
                    if (TextUtils.isEmpty(childName)){
                        continue;
                    }
                    map.put(childName,ChildConfigManager.getInstance().createChildConfig(virId,adzConfig,platformId));
                }
                break;
        }


    }

    public ChildConfig getVirIdsByUnitid(AdzConfig adzConfig, String actionName, String unitId,int platformId){
        String confKey = adzConfig.adzId + platformId;
        // only ironSource bidding is matched by unit id
        unitId = platformId != Ironsource_Bidding_Platid ? "" : unitId;
        Map<String, ChildConfig> map = mChildConfig.get(confKey);
        log("getVirIdsByUnitid "+unitId);
        // Because unitId was blanked for every other platform, this check makes those lookups
        // return null.
        if (map != null && !TextUtils.isEmpty(unitId)){
            Set<String> keys = map.keySet();
            for (String key : keys){
                if (unitId.equals(key)){
                    return map.get(key);
                }
            }
        }
        return null;
    }

    /**
     * For these results the report id, not mChildConfig, selects the entry. An empty id returns
     * null without a lookup.
     */
    public ChildConfig getMaxVirIdsByUnitid(AdzConfig adzConfig, String actionName, String unitId,int platformId){
        String maxReportId = getMaxBiddingReportPid(actionName,unitId,adzConfig);
        log("getMaxVirIdsByUnitid "+maxReportId);
        if (com.jh.sdk.SdkManager.getInstance().admobChildConfigs != null){
            if (!TextUtils.isEmpty(maxReportId)){
                return com.jh.sdk.SdkManager.getInstance().admobChildConfigs.get(maxReportId);
            }
        }
        return null;
    }

    /**
     * Returns the first stored key that occurs inside the lowercased actionName. For example,
     * "ChartboostBid" becomes "chartboostbid" and matches "chartboost". If several keys match,
     * HashMap iteration order decides which one is returned.
     */
    public ChildConfig getVirIdsByName(AdzConfig adzConfig, String actionName, int platformId) {
        String confKey = adzConfig.adzId + platformId;
        Map<String, ChildConfig> map = mChildConfig.get(confKey);
        if (map != null && !TextUtils.isEmpty(actionName)) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (actionName.toLowerCase().contains(key)) {
                    return map.get(key);
                }
            }
        }
        return null;
    }

    /**
     * The checks run in order: "bidmachine" first, then "amazon". For those two, the unit id is
     * ignored and the pid comes from admobChildConfigs.
     */
    private static String getMaxBiddingReportPid(String actionName,String unitId , AdzConfig adzConfig ){
        if (actionName.toLowerCase().contains("bidmachine")){
            return  getBidMachineReportPid(adzConfig);
        }
        if (actionName.toLowerCase().contains("amazon")){
            return  getAmazonReportPid(adzConfig);
        }
        if ((actionName.toLowerCase().contains("chartboost") || actionName.toLowerCase().contains("ironsource")
        || actionName.toLowerCase().contains("verve") || actionName.toLowerCase().contains("hybid"))){
            // An empty unitId stays empty. Otherwise adzType is appended, so "123" with adzType 1
            // becomes "1231". Other action names return unitId unchanged.
            if (!TextUtils.isEmpty(unitId)){
                unitId = unitId  +  adzConfig.adzType;
            }
        }
        return  unitId ;
    }

    private void log(String msg){
        LogUtil.LogDByDebug(TAG+'-'+msg);
    }
    /**
     * Returns "" for unknown ids, which addPartnerPlat treats as "skip this entry".
     */
    private String getPlatNameById(int platId){
        String platName = "";
        switch (platId){
            case 177:
                platName = CHILD_NAME_GOOGLE_BIDDING;
                break;
            case 709:
                platName = CHILD_NAME_CHARTBOOST;
                break;

        }
        return  platName;
    }

}
