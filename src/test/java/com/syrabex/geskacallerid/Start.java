package com.syrabex.geskacallerid;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example start, not run by the test command; Robolectric stands in for the phone. MainActivity
 * starts as the launcher starts it, "code" is typed and pressed, then one incoming call from
 * "number" rings, is answered and hung up:
 * mvn -q test -Dtest=Start -Dcode=GESKA -Dnumber=5551234
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Harness.preparePhone("8933150319000000001");
        MainActivity vActivity = Harness.launch();
        System.out.println("shown: " + Harness.shown(vActivity));
        System.out.println("shown: " + Harness.shown(Harness.press(vActivity, System.getProperty("code"))));
        Harness.phoneState(EXTRA_STATE_RINGING, System.getProperty("number"));
        Harness.phoneState(EXTRA_STATE_OFFHOOK, null);
        Harness.phoneState(EXTRA_STATE_IDLE, null);
        Harness.nextLine();
        Harness.nextLine();
    }
}
