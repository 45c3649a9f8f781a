package com.syrabex.geskacallerid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TYPING = "description code button";

    @Test
    public void startsOnTypingScreenWhenNoServerAnswers() throws Exception {
        System.setProperty("api.url", "https://localhost:1/api");
        assertEquals(TYPING, Harness.shown(Harness.launch()));
    }

    @Test
    public void rightCodeLinksTheSimSoThatLaterStartsWait() throws Exception {
        Harness.preparePhone("8933150319000000001");
        MainActivity vActivity = Harness.launch();
        assertEquals(TYPING, Harness.shown(vActivity));
        // "ab 12CD" reaches the server as "-CD", one of its codes
        assertEquals("waiting", Harness.shown(Harness.press(vActivity, "ab 12CD")));
        assertEquals("waiting", Harness.shown(Harness.launch()));
    }

    @Test
    public void wrongCodeShowsTheErrorNextToTyping() throws Exception {
        Harness.preparePhone("8933150319000000002");
        assertEquals("error " + TYPING, Harness.shown(Harness.press(Harness.launch(), "CD")));
    }

    @Test
    public void answerOtherThan200GivesEmptyResult() throws Exception {
        Harness.preparePhone("8933150319000000001");
        System.setProperty("api.url", Harness.url.replace("/api", "/elsewhere"));
        assertEquals("", new CallAPI().doInBackground("/check-sim-number/8933150319000000001"));
    }
}
