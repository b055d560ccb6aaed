package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.account.AccountActivity;
import jp.cyderen.android.activity.account.AccountSelectActivity;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.util.GCMUtil;

/** Every test starts from a fresh install of the app, with the messaging server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TimelineActivity timeline;
    protected AccountActivity account;

    @Before
    public void freshInstall() throws Exception {
        AndroidHost.freshInstall();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidHost.app());
    }

    /**
     * Starts the app with the terms agreed earlier: splash, timeline, and (with no account) the
     * account screen on top; waits until the timeline has stored the device's FCM token.
     */
    protected void startApp() throws Exception {
        prefs().edit().putInt("TosState", 1).commit();
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(splash::isFinishing);
        Intent top = nextStartedActivity();
        Intent below = nextStartedActivity();
        timeline = launch(below != null ? below : top);
        waitUntil(() -> !GCMUtil.getRegistrationId(app()).isEmpty());
        if (below != null) {
            account = launch(top);
        }
    }

    /** Account screen: "add" leads to the selection screen, "normal" to the register dialog. */
    protected AlertDialog openRegisterDialog() throws Exception {
        if (nextStartedActivity() == null) {
            account.findViewById(R.id.menuAccountRegist).performClick();
            nextStartedActivity();
        }
        AccountSelectActivity select = launch(AccountSelectActivity.class);
        select.findViewById(R.id.buttonNormal).performClick();
        returnResult(account, select);
        return latestAlert();
    }

    /** Types into the register dialog and presses OK. */
    protected void register(AlertDialog dialog, String id, String key) {
        ((EditText) dialog.findViewById(R.id.editTextCyderenId)).setText(id);
        ((EditText) dialog.findViewById(R.id.editTextAuthKey)).setText(key);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(300);
    }

    /** Registers accounts through the account screen (ID, key, ID, key, ...), then back to the timeline. */
    protected void registerAccounts(String... idsAndKeys) throws Exception {
        for (int i = 0; i < idsAndKeys.length; i += 2) {
            long before = jp.cyderen.android.DB.Dao.DaoCyderenAuth.getRecordAuthenticatedAllCount();
            register(openRegisterDialog(), idsAndKeys[i], idsAndKeys[i + 1]);
            waitUntil(() -> jp.cyderen.android.DB.Dao.DaoCyderenAuth.getRecordAuthenticatedAllCount() == before + 1);
        }
        settle(200);
        backTo(timeline);
        waitForFetch();
    }

    /** Presses a dialog's OK (positive) button. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    /** The dialog a DialogFragment shows under the tag of its type. */
    protected static AlertDialog dialog(androidx.fragment.app.FragmentActivity activity, jp.cyderen.android.define.CyderenDefine.DialogType type) {
        settle(200);
        androidx.fragment.app.DialogFragment fragment =
                (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.name());
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    protected static AlertDialog latestAlert() {
        settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }
}
