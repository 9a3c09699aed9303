/*
 * Uploads stored BI events in batches on a timer. onCreate starts a Timer whose task, mainTask,
 * reads up to count rows from DbManager, wraps them with device fields from Config and posts them
 * to Config.url. A successful post deletes exactly those rows and runs mainTask again at once to
 * drain the backlog, while a failure leaves the rows for a later tick. Uploads happen only while
 * Config.biState is true, which resume sets and pause clears in BiMangerImp.
 */
package com.valtaren.rekoobisdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valtaren.rekoobisdk.bean.NormalDataEntity;
import com.valtaren.rekoobisdk.mode.Config;
import com.valtaren.rekoobisdk.mode.DbManager;
import com.valtaren.rekoobisdk.net.NetManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时从数据库中读取BI数据并上传的Service.
 */
public class BiService extends Service {
    Timer mTimer = null;
    Context mContext = null;
    /**
     * Batch size for the next read: 200 normally, dropped to 1 after a failed post and set back to
     * 200 after a success.
     */
    volatile int count = 200;
    /**
     * Whether a batch is on its way; a timer tick then sends nothing, so no row is sent twice.
     */
    volatile boolean uploading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initMainTask();
        Log.i("BiService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BiService", "onStart");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        Log.i("BiService", "onDestroy");
    }


    // 从数据库中取出对应条数的数据进行上传
    // 上传成功则删除已上传的数据并继续上传, 上传失败则下次只取一条

    /**
     * 任务启动线程
     */
    private void initMainTask() {
        if (mTimer == null) {
            mTimer = new Timer();
            // The first tick comes 30000 ms (30 s) after creation, then one every 180000 ms (3
            // minutes).
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mainTask();
                }
            }, 30000, 180000);
        }
    }

    private synchronized void mainTask() {
        if (Config.biState && !uploading) {
            // The callback captures this same list, so onSuccess deletes exactly the rows that
            // were sent even if new rows arrived meanwhile.
            final List<NormalDataEntity> list = DbManager.getManager(mContext).getNormalDataList(count);
            if (list.size() > 0) {
                uploading = true;
                // 上传操作
                NetManager.getInstance().xutilsPost(Config.url, createNormalDataList(list), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DbManager.getManager(mContext).deleteNormalDataList(list);
                        count = 200;
                        uploading = false;
                        // Calling mainTask again keeps sending batches until the read comes back
                        // empty, so a backlog of 450 rows goes out in three posts (200, 200, 50)
                        // without waiting for the timer.
                        mainTask();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i("BiService", e.getMessage());
                        count = 1;
                        uploading = false;
                    }
                });
            }
        }
    }


    // 创建post的集合
    private HashMap<String, String> createNormalDataList(List<NormalDataEntity> list) {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();

        if (list != null) {
            for (NormalDataEntity normalDataEntity : list) {
                try {
                    // Each row's data is parsed back into a JSONObject. A row that fails to parse
                    // is left out of content but stays in the list, so a successful post deletes
                    // it too.
                    jsonArray.put(new JSONObject(normalDataEntity.getData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("gpid", Config.gpid);
        params.put("country", Config.systemLanguage);
        params.put("appversion", Config.appVersionCode);
        params.put("sysversion", Config.systemVersion);
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("mac", Config.mac);
        params.put("package", Config.packageName);
        params.put("phone", Config.systemName);
        params.put("platform", Config.platform);
        params.put("content", jsonArray.toString());
        if (Config.debug) {
            Log.i("BiService", params.toString());
        }
        return params;
    }
}
