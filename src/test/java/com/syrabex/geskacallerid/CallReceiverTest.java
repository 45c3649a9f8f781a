package com.syrabex.geskacallerid;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private static final String SIM = "8933150319000000003";

    @Before
    public void linkSim() throws Exception {
        Harness.preparePhone(SIM);
        assertEquals("OK", new CallAPI().doInBackground("/check-code/" + SIM + "/GESKA"));
    }

    @Test
    public void incomingCallIsReportedWhenItStartsAndEnds() throws Exception {
        Harness.phoneState(EXTRA_STATE_RINGING, "5551234");
        Harness.phoneState(EXTRA_STATE_OFFHOOK, null);
        Harness.phoneState(EXTRA_STATE_IDLE, null);
        assertEquals("incoming-call-started " + SIM + " 5551234", Harness.nextLine());
        assertEquals("incoming-call-ended " + SIM + " 5551234", Harness.nextLine());
    }

    @Test
    public void outgoingCallIsReportedWithTheSavedNumber() throws Exception {
        Harness.broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        Harness.phoneState(EXTRA_STATE_OFFHOOK, null);
        Harness.phoneState(EXTRA_STATE_IDLE, null);
        assertEquals("outgoing-call-started " + SIM + " 5559876", Harness.nextLine());
        assertEquals("outgoing-call-ended " + SIM + " 5559876", Harness.nextLine());
    }

    @Test
    public void ringingThenIdleIsAMissedCallAndARepeatedStateSendsNothing() throws Exception {
        Harness.phoneState(EXTRA_STATE_RINGING, "5550000");
        Harness.phoneState(EXTRA_STATE_RINGING, "5550000");
        Harness.phoneState(EXTRA_STATE_IDLE, null);
        assertEquals("incoming-call-started " + SIM + " 5550000", Harness.nextLine());
        assertEquals("missed-call " + SIM + " 5550000", Harness.nextLine());
    }
}
