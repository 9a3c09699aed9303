/*
 * Turns lifecycle calls and custom actions into rows in the local database and keeps the upload
 * service running. A null Config.packageName is taken to mean setup has not run, so the event
 * methods first call initBiManger in that case. Resume and pause also set Config.biState, which
 * BiService reads to decide whether to upload.
 */
package com.valtaren.rekoobisdk;

import android.content.Context;
import android.content.Intent;

import com.valtaren.rekoobisdk.bean.NormalDataEntity;
import com.valtaren.rekoobisdk.mode.Config;
import com.valtaren.rekoobisdk.mode.DbManager;
import com.valtaren.rekoobisdk.net.JsonUtils;

import java.util.HashMap;

/**
 * bi内部管理类
 */
class BiMangerImp {
    /**
     * 将事件存入数据库, 等待上传
     */
    public static void putNormalDataEvent(Context context, String action, HashMap<String, String> params) {
        if (Config.packageName == null) {
            BiMangerImp.initBiManger(context);
        }
        NormalDataEntity normalDataEntity = new NormalDataEntity();
        normalDataEntity.setAction(action);
        // The stored data is the JSON text built from action and params, and BiService later
        // parses it back into a JSONObject.
        normalDataEntity.setData(JsonUtils.getContentJson(action, params));
        normalDataEntity.setRecordTime(String.valueOf(System.currentTimeMillis()));
        DbManager.getManager(context).putNormalData(normalDataEntity);
    }

    /**
     * 初始化配置并启动BI服务
     */
    public static void initBiManger(Context context) {
        Config.initConfig(context);
        // Setup records its own "init" event, then starts BiService, whose timer begins when the
        // service is first created.
        putNormalDataEvent(context, "init", null);
        Intent intent = new Intent(context, BiService.class);
        context.startService(intent);
    }

    /**
     * 进入游戏界面 Pv统计
     */
    public static void onResumeBi(Context context) {
        if (Config.packageName == null) {
            BiMangerImp.initBiManger(context);
        }
        putNormalDataEvent(context, "resume", null);
        // Turning biState on here lets BiService timer ticks upload again after a pause had
        // stopped them.
        Config.biState = true;
        Intent intent = new Intent(context, BiService.class);
        context.startService(intent);
    }

    /**
     * 暂停业务 停止bi后续业务
     */
    public static void onPauseBi(Context context) {
        if (Config.packageName == null) {
            BiMangerImp.initBiManger(context);
        }
        putNormalDataEvent(context, "pause", null);
        Config.biState = false;
    }

    public static void debug(boolean debug) {
        Config.debug = debug;
    }

}
