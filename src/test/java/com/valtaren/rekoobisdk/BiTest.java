/*
 * Tests the BI pipeline end to end against a local HTTP server that records each upload's actions.
 * Each test starts from a freshly launched app, points Config.url at the server, and checks both
 * the rows stored in DbManager and the batches that arrived. BiService uploads are driven either
 * by calling its mainTask directly or, in one test, by its own timer. The server can be made to
 * fail or to run code mid-request.
 */
package com.valtaren.rekoobisdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import com.quabezo.tdragoncbt.Game;
import com.quabezo.tdragoncbt.U3DActivity;
import com.sun.net.httpserver.HttpServer;
import com.valtaren.rekoobisdk.bean.NormalDataEntity;
import com.valtaren.rekoobisdk.mode.Config;
import com.valtaren.rekoobisdk.mode.DbManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BiTest {
    private ActivityController<U3DActivity> activity;
    private Context context;
    private HttpServer server;
    /** The actions of each batch that reached the BI server. */
    private final List<List<String>> batches = Collections.synchronizedList(new ArrayList<>());
    /**
     * Response status the server sends; set it to 500 to make an upload fail.
     */
    private volatile int status = 200;
    /**
     * Runs inside the request before the batch is recorded and answered, so a test can act while
     * an upload is in flight.
     */
    private volatile Runnable onRequest = () -> { };
    private BiService service;

    @Before
    public void launch() throws IOException {
        activity = Game.launch();
        context = activity.get();
        // Port 0 lets the system pick a free port, which is read back when building Config.url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> actions = new ArrayList<>();
            try {
                for (String pair : body.split("&")) {
                    if (pair.startsWith("content=")) {
                        // The content form field holds a URL-encoded JSON array of events; their
                        // actions are collected in order.
                        JSONArray content = new JSONArray(URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8));
                        for (int i = 0; i < content.length(); i++) actions.add(content.getJSONObject(i).getString("action"));
                    }
                }
            } catch (Exception e) {
                // A body that cannot be parsed is recorded as the exception text, so the batch
                // assertion shows it.
                actions.add(e.toString());
            }
            onRequest.run();
            batches.add(actions);
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        Config.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bi";
    }

    @After
    public void stop() {
        // Cancelling the service's timer keeps it from firing after the test ends.
        if (service != null) service.mTimer.cancel();
        server.stop(0);
    }

    private List<NormalDataEntity> stored() {
        // Returns up to 1000 rows, oldest first.
        return DbManager.getManager(context).getNormalDataList(1000);
    }

    private String lastAction() {
        List<NormalDataEntity> rows = stored();
        // The last row is the newest, because ids grow with each insert.
        return rows.get(rows.size() - 1).getAction();
    }

    /** Runs BiService's upload task once, as its timer does, and waits for the batches to reach the server. */
    private void upload(int expectedBatches) throws InterruptedException {
        if (service == null) {
            // The timer is cancelled at once, so uploads happen only when the test calls mainTask.
            service = Robolectric.buildService(BiService.class).create().get();
            service.mTimer.cancel();
        }
        ReflectionHelpers.callInstanceMethod(service, "mainTask");
        awaitBatches(expectedBatches, 5000);
    }

    private void awaitBatches(int expected, long millis) throws InterruptedException {
        // Waits until at least the expected number of batches has arrived and no upload is in
        // progress, or until millis runs out.
        for (long end = System.currentTimeMillis() + millis; (batches.size() < expected || uploading()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(200); // a batch beyond those expected would arrive by now
        assertEquals(expected, batches.size());
    }

    private boolean uploading() {
        return service != null && service.uploading;
    }

    @Test
    public void sendBiSdkStoresThePairsAsTheNextAction() throws Exception {
        // Pipe-separated words are read as key value pairs, so v1 lands under k1 and v2 under k2.
        U3DActivity.SendBiSdk("k1|v1|k2|v2|odd");

        assertEquals("action0", lastAction());
        JSONObject data = new JSONObject(stored().get(stored().size() - 1).getData());
        assertEquals("v1", data.getString("k1"));
        assertEquals("v2", data.getString("k2"));
        assertEquals(3, data.length());
    }

    @Test
    public void sendBiSdkMapStoresAndNotifiesUnlessEmpty() throws Exception {
        U3DActivity.SendBiSdkMap("level", new HashMap<>(Collections.singletonMap("lv", "3")));

        assertEquals("level", lastAction());
        assertEquals("3", new JSONObject(stored().get(stored().size() - 1).getData()).getString("lv"));
        assertEquals("level:{lv=3}", Game.sent("SendBiEventNotify"));

        int rows = stored().size();
        U3DActivity.SendBiSdkMap("empty", new HashMap<>());
        // An empty map stores no row and leaves the last notification unchanged.
        assertEquals(rows, stored().size());
        assertEquals("level:{lv=3}", Game.sent("SendBiEventNotify"));
    }

    @Test
    public void pauseStopsUploadsAndResumeStartsThem() throws Exception {
        activity.pause();
        assertEquals("pause", lastAction());
        // While the activity is paused, mainTask uploads nothing.
        upload(0);

        activity.resume();
        assertEquals("resume", lastAction());
        upload(1);
        // After resume, the single batch carries every stored row in insert order, including the
        // init and resume rows from launch.
        assertEquals(Arrays.asList("init", "resume", "pause", "resume"), batches.get(0));
    }

    @Test
    public void timerUploadsEveryStoredEventAndDeletesExactlyTheRowsSent() throws Exception {
        U3DActivity.SendBiSdk("k|v");
        // an event stored while the first batch is on its way
        onRequest = () -> {
            onRequest = () -> { };
            BiManager.getInstance().sendBiEvent(context, "late", null);
        };

        // The timer is kept here, so uploads follow its own schedule; 40 s leaves room for the
        // second batch.
        service = Robolectric.buildService(BiService.class).create().get();
        awaitBatches(2, 40000);

        assertEquals(Arrays.asList("init", "resume", "action0"), batches.get(0));
        assertEquals(Arrays.asList("late"), batches.get(1));
        // late was stored after the first batch was read, so deleting only the sent ids leaves it
        // for the second batch, after which the table is empty.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void failedUploadKeepsTheRowsAndSendsOneRowNext() throws Exception {
        status = 500;
        // A 500 answer keeps both rows stored.
        upload(1);
        assertEquals(Arrays.asList("init", "resume"), batches.get(0));
        assertEquals(2, stored().size());

        status = 200;
        // The next mainTask sends the kept rows one per batch, making two more requests and three
        // in all.
        upload(3);
        assertEquals(Arrays.asList("init"), batches.get(1));
        assertEquals(Arrays.asList("resume"), batches.get(2));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void debugLogsTheParametersOfEachUpload() throws Exception {
        BiManager.getInstance().debug(true);
        upload(1);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BiService")) {
            // Debug mode logs each upload's parameters at INFO under BiService, including the
            // package name and the content array.
            logged |= item.type == Log.INFO && item.msg.contains("package=" + context.getPackageName()) && item.msg.contains("content=[");
        }
        assertTrue(logged);
    }
}
