package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.account.AccountActivity;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.activity.tos.TosActivity;

public class StartTest extends AppTestBase {

    /** Splash, terms, encryption step, timeline with the account screen on top. */
    @Test
    public void firstStartGoesThroughTermsToTimelineWithAccountScreen() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(splash::isFinishing);
        TosActivity tos = launchNext();
        tos.findViewById(R.id.buttonTosAgree).performClick();
        assertEquals(1, prefs().getInt("TosState", 0));

        SplashActivity second = launchNext();
        waitUntil(second::isFinishing);
        assertEquals(1, prefs().getInt("SQLCipherPassSet", 0));
        // startActivities: the last one (the account screen) is on top.
        Intent account = nextStartedActivity();
        Intent timeline = nextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        launch(timeline);
        assertNotNull("BackgroundService started once the terms are agreed", service());
        launch(account);

        // A later start in the same process skips the splash wait and the terms.
        SplashActivity again = launch(SplashActivity.class);
        waitUntil(again::isFinishing);
        assertEquals(AccountActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(TimelineActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
