package com.syrabex.geskacallerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Call state lives in static fields so it carries over between broadcasts, which may each reach a
 * new receiver instance.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    /**
     * On Receive intent
     * @param pContext
     * @param pIntent
     */
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // The outgoing-call broadcast only records the number. The start of that call is detected
        // later, when a phone state broadcast reports OFFHOOK.
        if (pIntent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = pIntent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        } else {
            String vState = pIntent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String vNumber = pIntent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Any state other than OFFHOOK or RINGING is treated as IDLE.
            int vPhoneState = TelephonyManager.CALL_STATE_IDLE;
            if (!vState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (vState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    vPhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (vState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    vPhoneState = TelephonyManager.CALL_STATE_RINGING;
                }
            }
            onCallStateChanged(pContext, vPhoneState, vNumber);
        }
    }

    /**
     * Derived classes should override these to respond to specific events of interest
     */
    protected void onIncomingCallStarted(Context pContext, String pNumber, Date pStart) {}
    protected void onOutgoingCallStarted(Context pContext, String pNumber, Date pStart) {}
    protected void onIncomingCallEnded(Context pContext, String pNumber, Date pStart, Date pEnd) {}
    protected void onOutgoingCallEnded(Context pContext, String pNumber, Date pStart, Date pEnd) {}
    protected void onMissedCall(Context pContext, String pNumber, Date pStart) {}

    /**
     * On Call State Changed
     * @param pContext
     * @param pState
     * @param pNumber
     */
    public void onCallStateChanged(Context pContext, int pState, String pNumber) {

        // Check if it's not a new event
        if (lastState == pState) { return; }

        // Otherwise it's a new state, check the different ones
        switch (pState) {
            // Repeated broadcasts of the same state were already dropped above, so each case runs
            // once per transition.
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = pNumber;
                onIncomingCallStarted(pContext, pNumber, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK right after RINGING means an incoming call was answered, and it already
                // started. Otherwise it is an outgoing call, using the number saved from
                // NEW_OUTGOING_CALL.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(pContext, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // IDLE straight after RINGING, with no OFFHOOK in between, is a missed call.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    // Ring but no pickup, a miss
                    onMissedCall(pContext, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(pContext, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(pContext, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated only after the switch, because the cases compare against the previous state.
        lastState = pState;
    }
}
