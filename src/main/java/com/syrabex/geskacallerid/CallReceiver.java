package com.syrabex.geskacallerid;

import android.content.Context;

import java.util.Date;

/**
 * Reports each call event that PhonecallReceiver detects to the server, with the SIM serial that
 * MainActivity links
 */
public class CallReceiver extends PhonecallReceiver {

    @Override
    protected void onIncomingCallStarted(Context pContext, String pNumber, Date pStart) {
        this.report(pContext, "/incoming-call-started/", pNumber);
    }

    @Override
    protected void onOutgoingCallStarted(Context pContext, String pNumber, Date pStart) {
        this.report(pContext, "/outgoing-call-started/", pNumber);
    }

    @Override
    protected void onIncomingCallEnded(Context pContext, String pNumber, Date pStart, Date pEnd) {
        this.report(pContext, "/incoming-call-ended/", pNumber);
    }

    @Override
    protected void onOutgoingCallEnded(Context pContext, String pNumber, Date pStart, Date pEnd) {
        this.report(pContext, "/outgoing-call-ended/", pNumber);
    }

    @Override
    protected void onMissedCall(Context pContext, String pNumber, Date pStart) {
        this.report(pContext, "/missed-call/", pNumber);
    }

    /**
     * Send one event to the server
     * @param pContext
     * @param pEvent path of the event, e.g. "/missed-call/"
     * @param pNumber
     */
    private void report(Context pContext, String pEvent, String pNumber) {
        new CallAPI().execute(pEvent + MainActivity.getSimNumber(pContext) + "/" + pNumber);
    }
}
