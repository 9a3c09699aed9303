/*
 * Checks what the launcher activity does on its own: it shows Unity, stores an init BI event,
 * starts BiService and queries billing, while plain UnityPlayerActivity starts no service. It also
 * covers the static calls Unity makes for config, OBB presence, opening links and the advertising
 * id. Each of those tests first runs Game.launch, which resets the app's statics.
 */
package com.quabezo.tdragoncbt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Parcel;
import android.view.ViewGroup;

import com.lorriro.demo.ConfigManager;
import com.unity3d.player.UnityPlayer;
import com.valtaren.rekoobisdk.BiService;
import com.valtaren.rekoobisdk.bean.NormalDataEntity;
import com.valtaren.rekoobisdk.mode.DbManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class U3DActivityTest {
    /**
     * The first child of the android.R.id.content frame is the view that was passed to
     * setContentView.
     */
    private static boolean showsUnityPlayer(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(0) instanceof UnityPlayer;
    }

    @Test
    public void launchShowsUnitySetsUpBiAndBilling() {
        U3DActivity activity = Game.launch().get();

        assertTrue(showsUnityPlayer(activity));
        // The oldest stored row is the init event recorded at launch.
        assertEquals("init", DbManager.getManager(activity).getNormalDataList(1).get(0).getAction());
        // Launch must have queued BiService as the next started service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BiService.class.getName(), service.getComponent().getClassName());
        assertTrue(Game.logged("TrivialDrive", "Query inventory was successful."));
    }

    @Test
    public void unityPlayerActivityShowsUnityWithoutTheSdks() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertTrue(showsUnityPlayer(activity));
        // No started service shows that the BI SDK was not set up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void configMatchesTheManifest() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);

        // GetConfig returns JSON whose bundle, BuildNo and Version must equal the package name,
        // the versionCode as a string, and the versionName.
        JSONObject config = new JSONObject(ConfigManager.GetConfig());

        assertEquals(info.packageName, config.getString("bundle"));
        assertEquals(String.valueOf(info.versionCode), config.getString("BuildNo"));
        assertEquals(info.versionName, config.getString("Version"));
    }

    @Test
    public void checkObbWaitsForTheFileThenRestarts() throws Exception {
        U3DActivity activity = Game.launch().get();
        String pkg = activity.getPackageName();
        // The file the check waits for is Android/obb/<package>/main.41972.<package>.obb under
        // external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.41972." + pkg + ".obb");

        // The test only sleeps and never idles the looper, so the waiting must progress off the
        // main looper; after 700 ms without the file, the activity is still running.
        U3DActivity.checkOBB();
        Thread.sleep(700);
        assertFalse(activity.isFinishing());
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        // Polls up to 100 times, 50 ms apart, for the restart to start an activity.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        // The restart finishes this activity and starts it again with its own launch intent.
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpToUrlStartsViewOnlyWhenABrowserAnswers() {
        U3DActivity activity = Game.launch().get();
        U3DActivity.JumpToUrl("https://example.org/");
        // Nothing resolves a VIEW intent yet, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A VIEW filter with the https scheme is what lets the link resolve on the second try.
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        U3DActivity.JumpToUrl("https://example.org/");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/", started.getDataString());
    }

    @Test
    public void getAdidWithoutPlayServicesShowsTheErrorDialog() {
        Game.launch();

        // Without the Play services packages installed, GetAdid shows an error dialog and never
        // answers GetAdidNotify.
        U3DActivity.GetAdid();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(Game.sent("GetAdidNotify"));
    }

    @Test
    public void getAdidWithPlayServicesSendsTheAdidThroughAdjust() throws Exception {
        U3DActivity activity = Game.launch().get();
        // Installing both packages makes Play services appear present.
        for (String pkg : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // the device's advertising id service, which Adjust binds to
        Intent adIdService = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding the advertising id service intent now reaches this Binder: after a no-exception
        // marker, it answers transaction code 1 with the id string and any other code with int 0.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(adIdService,
                new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                        else reply.writeInt(0);
                        return true;
                    }
                });

        U3DActivity.GetAdid();

        // The answer arrives off the main thread, so await polls while idling; the game receives
        // the id wrapped as an adid JSON field, and no dialog appears.
        assertEquals("{\"adid\":\"38400000-8cf0-11bd-b23e-10b96e40000d\"}", Game.await("GetAdidNotify"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
