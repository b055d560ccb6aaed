package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import jp.cyderen.android.activity.tos.TosActivity;
import jp.cyderen.android.define.CyderenDefine;

public class TosTest extends AppTestBase {

    /** The terms page is shown; disagreeing leaves the app with the terms still not agreed. */
    @Test
    public void disagreeLeavesTheAppUnagreed() throws Exception {
        TosActivity tos = launch(TosActivity.class);
        WebView page = tos.findViewById(R.id.webViewTos);
        assertEquals(CyderenDefine.HTTP_URI_TOS_PAGE, shadowOf(page).getLastLoadedUrl());

        tos.findViewById(R.id.buttonTosDisagree).performClick();
        assertTrue(tos.isFinishing());
        assertEquals(0, prefs().getInt("TosState", 0));
        assertNull(nextStartedActivity());
    }
}
