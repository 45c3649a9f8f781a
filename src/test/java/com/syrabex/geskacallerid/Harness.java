package com.syrabex.geskacallerid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a phone under Robolectric, and the server from stubs/ in its own process, which
 * accepts the codes "GESKA" and "-CD"
 */
class Harness {

    private static final int[] VIEWS = {R.id.error, R.id.checking, R.id.waiting, R.id.description, R.id.code, R.id.button};
    private static final BlockingQueue<String> LINES = new LinkedBlockingQueue<>();
    static String url;

    /**
     * Give the phone a SIM serial and the permissions that MainActivity asks for, and point the
     * app at the server, started once
     * @param pSim
     */
    static void preparePhone(String pSim) throws Exception {
        if (url == null) {
            Process vProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java",
                    System.getProperty("javax.net.ssl.trustStore"), "0", "GESKA", "-CD").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(vProcess::destroy));
            BufferedReader vReader = new BufferedReader(new InputStreamReader(vProcess.getInputStream(), "UTF-8"));
            Thread vThread = new Thread(() -> vReader.lines().forEach(pLine -> {
                System.out.println("server: " + pLine);
                LINES.add(pLine);
            }));
            vThread.setDaemon(true);
            vThread.start();
            String vFirst = nextLine();
            url = vFirst.substring(vFirst.lastIndexOf(' ') + 1);
        }
        System.setProperty("api.url", url);
        Application vApplication = RuntimeEnvironment.getApplication();
        shadowOf(vApplication).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.PROCESS_OUTGOING_CALLS);
        shadowOf((TelephonyManager) vApplication.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(pSim);
    }

    /**
     * Next line the server printed, or null after 30 seconds
     */
    static String nextLine() throws InterruptedException {
        return LINES.poll(30, TimeUnit.SECONDS);
    }

    /**
     * Start MainActivity as the launcher does, and wait for the server's answer
     */
    static MainActivity launch() throws InterruptedException {
        Application vApplication = RuntimeEnvironment.getApplication();
        Intent vIntent = vApplication.getPackageManager().getLaunchIntentForPackage(vApplication.getPackageName());
        assertEquals(MainActivity.class.getName(), vIntent.getComponent().getClassName());
        return settle(Robolectric.buildActivity(MainActivity.class, vIntent).setup().get());
    }

    /**
     * Type a code, press the button, and wait for the server's answer
     */
    static MainActivity press(MainActivity pActivity, String pCode) throws InterruptedException {
        ((EditText) pActivity.findViewById(R.id.code)).setText(pCode);
        pActivity.findViewById(R.id.button).performClick();
        return settle(pActivity);
    }

    private static MainActivity settle(MainActivity pActivity) throws InterruptedException {
        long vEnd = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pActivity.findViewById(R.id.checking).getVisibility() == View.VISIBLE && System.currentTimeMillis() < vEnd);
        return pActivity;
    }

    /**
     * Names of the views that show, e.g. "description code button"
     */
    static String shown(MainActivity pActivity) {
        StringBuilder vShown = new StringBuilder();
        for (int vId : VIEWS) {
            if (pActivity.findViewById(vId).getVisibility() == View.VISIBLE) {
                vShown.append(vShown.length() > 0 ? " " : "").append(pActivity.getResources().getResourceEntryName(vId));
            }
        }
        return vShown.toString();
    }

    /**
     * Deliver a broadcast as the phone does, through the application context
     */
    static void broadcast(Intent pIntent) {
        RuntimeEnvironment.getApplication().sendBroadcast(pIntent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void phoneState(String pState, String pNumber) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, pState).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, pNumber));
    }
}
