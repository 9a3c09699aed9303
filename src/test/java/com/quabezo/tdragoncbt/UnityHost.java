/*
 * Drives the app as Unity would, from a script. run launches the manifest's launcher activity,
 * then reads the calls file line by line: pause, resume and destroy become lifecycle steps, and
 * any other word becomes a reflective static call. After launch and after every line, settle runs
 * the looper and any started services, so asynchronous answers are printed before the next line.
 * Output lines start with > for the echoed line, = for a return value and ! for an error.
 */
package com.quabezo.tdragoncbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.lorriro.demo.ConfigManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android's and Unity's part. Launches the app's launcher activity from the manifest, then runs
 * Unity's calls from the file named by -Dcalls, one a line: "method arg ...", or pause, resume, destroy.
 * Left out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Started services keyed by class name, so a service created once receives every later start
     * command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private AlertDialog shown;

    @Test
    public void run() throws Exception {
        // Sends all Android log output to stdout, where the run's transcript is read.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        settle();
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            for (String line; (line = in.readLine()) != null; settle()) {
                String[] words = line.trim().split("\\s+");
                // A blank or whitespace-only line splits into a single empty word and is skipped.
                if (words[0].isEmpty()) continue;
                System.out.println("> " + line);
                switch (words[0]) {
                    case "pause": activity.pause(); break;
                    case "resume": activity.resume(); break;
                    // destroy passes through pause and stop first, so the activity gets the full
                    // teardown sequence.
                    case "destroy": activity.pause().stop().destroy(); break;
                    default: call(words);
                }
            }
        }
    }

    /**
     * Searches the public static methods of U3DActivity, then of ConfigManager, and invokes the
     * first one whose name and argument count fit; every argument is passed as a String.
     */
    private void call(String[] words) {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Class<?> cls : new Class<?>[] {U3DActivity.class, ConfigManager.class}) {
            for (Method m : cls.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                // A trailing HashMap parameter takes the words after the fixed ones as key value
                // pairs. For example, SendBiSdkMap level lv 3 gives types [String, HashMap] and
                // values [level, {lv=3}]; an odd last word is dropped.
                boolean map = types.length > 0 && types[types.length - 1] == HashMap.class;
                if (!m.getName().equals(words[0]) || !Modifier.isStatic(m.getModifiers())
                        || (map ? args.length < types.length - 1 : args.length != types.length)) continue;
                // Copying to the parameter count pads with null where needed, and the map slot is
                // then overwritten with the pairs.
                Object[] values = Arrays.copyOf(args, types.length, Object[].class);
                if (map) {
                    HashMap<String, String> pairs = new HashMap<>();
                    for (int i = types.length - 1; i + 1 < args.length; i += 2) pairs.put(args[i], args[i + 1]);
                    values[types.length - 1] = pairs;
                }
                try {
                    Object result = m.invoke(null, values);
                    if (m.getReturnType() != void.class) System.out.println("= " + result);
                } catch (Exception e) {
                    // Reflection wraps the method's own exception, so its cause is printed when
                    // there is one.
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                return;
            }
        }
        System.out.println("! no such call: " + words[0] + " with " + args.length + " arguments");
    }

    /** Runs the main looper and the started services until the asynchronous answers have landed. */
    private void settle() throws Exception {
        // Ten rounds with a 50 ms sleep each give background work about half a second to post its
        // results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                // Each start command reuses the stored controller, passing flags 0 and the number
                // of known services as the start id.
                service.withIntent(intent).startCommand(0, services.size());
            }
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("started activity: " + intent);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog is reported only when it is new and still showing, so the same dialog is
            // not printed every round.
            if (dialog != shown && dialog.isShowing()) {
                System.out.println("dialog shown: " + shadowOf(dialog).getMessage());
            }
            shown = dialog;
            Thread.sleep(50);
        }
    }

}
