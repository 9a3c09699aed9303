/*
 * Gives the host app one shared entry point for BI reporting. Each call is passed to the static
 * methods of BiMangerImp, which store events in a local database and start BiService to upload
 * them. The instance holds no state of its own.
 */
package com.valtaren.rekoobisdk;

import android.content.Context;

import java.util.HashMap;

/**
 * BI上报管理类
 */
public class BiManager {
    private static BiManager biManager = null;

    private BiManager() {
    }

    /**
     * 单例形式获取
     */
    public static BiManager getInstance() {
        // The null test is repeated inside the lock so that two threads racing here still create
        // one instance.
        if (biManager == null) {
            synchronized (BiManager.class) {
                if (biManager == null) {
                    biManager = new BiManager();
                }
            }
        }
        return biManager;
    }

    /**
     * 初始化bi信息
     */
    public void initBi(Context context) {
        BiMangerImp.initBiManger(context);
    }

    /**
     * 调用发送Bi事件
     */
    public void sendBiEvent(Context context, String action, HashMap<String, String> params) {
        BiMangerImp.putNormalDataEvent(context, action, params);
    }

    /**
     * 对应游戏界面的resume
     */
    public void onResumeBi(Context context) {
        BiMangerImp.onResumeBi(context);
    }

    /**
     * 对应游戏暂停
     */
    public void onPauseBi(Context context) {
        BiMangerImp.onPauseBi(context);
    }

    public void debug(boolean debug) {
        BiMangerImp.debug(debug);
    }
}
