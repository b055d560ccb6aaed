/*
 * Robolectric tests of the account screens against the stub server, driven through AndroidHost.
 * Each test starts the app, acts on real views and dialogs, and then waits with waitUntil or
 * settle because authentication runs off the main thread. Assertions read both DaoCyderenAuth
 * records, whose fields come back as strings, and the rows of the account list adapter. Server
 * failures are simulated with serverDown, which every test undoes in a finally block so later
 * tests see a running server.
 */
package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.activity.account.AccountActivity;
import jp.cyderen.android.activity.account.AccountSelectActivity;
import jp.cyderen.android.activity.account.AccountSelectInfoDeliveryActivity;
import jp.cyderen.android.activity.account.widgets.AccountDtoInflater;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenDefine.AccountStatus;
import jp.cyderen.android.define.CyderenDefine.DialogType;
import jp.cyderen.android.util.GCMUtil;

import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Reads the row at this position from the on-screen list adapter, which shows what the user
     * sees rather than what the database holds.
     */
    private AccountDtoInflater row(int position) {
        return (AccountDtoInflater) ((ListView) account.findViewById(R.id.listViewAccount)).getAdapter().getItem(position);
    }

    /**
     * Waits 200 ms first because dialogs appear asynchronously, then looks for a fragment tagged
     * with the DialogType's name.
     */
    private static boolean shown(FragmentActivity activity, DialogType type) {
        settle(200);
        return activity.getSupportFragmentManager().findFragmentByTag(type.name()) != null;
    }

    /**
     * Registers the first account and waits until exactly one authenticated record exists. The
     * extra settle lets the list refresh before rows are read.
     */
    private void registerSakura() throws Exception {
        register(openRegisterDialog(), "1000000001", "sakura-key-1");
        waitUntil(() -> DaoCyderenAuth.getRecordAuthenticatedAllCount() == 1);
        settle(200);
    }

    /** A good ID and key give an enabled row with the user and organisation. */
    @Test
    public void registerGivesEnabledAccount() throws Exception {
        startApp();
        registerSakura();
        // The organisation name stored locally comes from the server's authentication reply.
        assertEquals("さくら市役所", DaoCyderenAuth.getRecord("1000000001").get("orgName"));
        assertEquals(AccountStatus.ENABLE, row(0).getAccountStatus());
        assertEquals("山田 太郎", row(0).getUserName());
    }

    /** Refused: a wrong key stores an AUTH_NG row; a locked account also shows the lockout dialog. */
    @Test
    public void wrongKeyAndLockedAccountAreRefused() throws Exception {
        startApp();
        register(openRegisterDialog(), "1000000002", "wrong");
        waitUntil(() -> DaoCyderenAuth.getRecord("1000000002") != null);
        settle(200);
        // A refused key still leaves a record, with resultCode "1", and its row shows AUTH_NG.
        assertEquals("1", DaoCyderenAuth.getRecord("1000000002").get("resultCode"));
        assertEquals(AccountStatus.AUTH_NG, row(0).getAccountStatus());
        // A plain wrong key shows no lockout dialog. Only the locked account below does, with
        // detailCode "2".
        assertFalse(shown(account, DialogType.DIALOG_ID_ACCOUNT_LOCKOUT));

        register(openRegisterDialog(), "1000000003", "aozora-key-3");
        waitUntil(() -> DaoCyderenAuth.getRecord("1000000003") != null);
        assertTrue(shown(account, DialogType.DIALOG_ID_ACCOUNT_LOCKOUT));
        assertEquals("2", DaoCyderenAuth.getRecord("1000000003").get("detailCode"));

        // A reply without a field the app reads (this account has no unit name) is refused too.
        register(openRegisterDialog(), "1000000004", "hoshi-key-4");
        waitUntil(() -> DaoCyderenAuth.getRecord("1000000004") != null);
        settle(200);
        assertEquals("1", DaoCyderenAuth.getRecord("1000000004").get("resultCode"));
        // Three registrations have been made by now, so this checks index 2 and relies on the list
        // keeping registration order.
        assertEquals(AccountStatus.AUTH_NG, row(2).getAccountStatus());
    }

    /** Input checks: each empty field has its alert, whose OK reopens the dialog with what was typed. */
    @Test
    public void emptyFieldsAlertAndKeepTheInput() throws Exception {
        startApp();
        register(openRegisterDialog(), "", "key-only");
        // With both the ID and the key given, the empty ID is the one reported.
        assertTrue(shown(account, DialogType.DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY));
        ok(latestAlert());
        // Pressing OK on the alert reopens the register dialog, which still holds the key that was
        // typed.
        AlertDialog again = latestAlert();
        assertEquals("key-only", ((EditText) again.findViewById(R.id.editTextAuthKey)).getText().toString());

        register(again, "1000000001", "");
        assertTrue(shown(account, DialogType.DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY));
        ok(latestAlert());
        assertEquals("1000000001", ((EditText) latestAlert().findViewById(R.id.editTextCyderenId)).getText().toString());
        // Neither empty-field attempt creates a record.
        assertEquals(0, DaoCyderenAuth.getRecordCount());
    }

    /** A registered ID shows the duplicate alert; without a stored FCM token the "no device ID" dialog. */
    @Test
    public void duplicateIdAndMissingDeviceId() throws Exception {
        startApp();
        registerSakura();
        register(openRegisterDialog(), "1000000001", "sakura-key-1");
        // The duplicate ID is refused before any new record is written, so the count stays at 1.
        assertTrue(shown(account, DialogType.DIALOG_ID_ACCOUNT_DUPLICATION));
        assertEquals(1, DaoCyderenAuth.getRecordCount());

        // Clearing the "GCM_KEY" preferences removes the stored token, so no device ID can be
        // sent.
        app().getSharedPreferences("GCM_KEY", Context.MODE_PRIVATE).edit().clear().commit();
        register(openRegisterDialog(), "1000000002", "midori-key-2");
        assertTrue(shown(account, DialogType.DIALOG_ID_ACCOUNT_SETTING_ERROR));
        // Even without a device ID, a record is written, with resultCode "1".
        assertEquals("1", DaoCyderenAuth.getRecord("1000000002").get("resultCode"));
    }

    /** The information-delivery result page's headers register that account. */
    @Test
    public void informationDeliveryRegistersTheAccount() throws Exception {
        startApp();
        account.findViewById(R.id.menuAccountRegist).performClick();
        // Takes the queued intent off the queue and launches the select screen directly by class.
        nextStartedActivity();
        AccountSelectActivity select = launch(AccountSelectActivity.class);
        select.findViewById(R.id.buttonInfoDelivery).performClick();
        AccountSelectInfoDeliveryActivity delivery = launchNext();
        WebView webView = delivery.findViewById(R.id.webView);
        assertEquals(CyderenDefine.HTTP_URI_INFO_DELIVERY_PAGE, shadowOf(webView).getLastLoadedUrl());

        // The user taps the organisation's link on the page.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(request(CyderenDefine.HTTP_URI_INFO_DELIVERY_PAGE, null));
        assertTrue(link.find());
        // The href is relative, so the user host is prefixed to form the URL the WebView would
        // load.
        String resultUrl = "https://user.notify-service.example" + link.group(1);
        // While the server does not answer, the result page returns nothing and the screen stays.
        serverDown();
        try {
            // true means the app handles the URL itself instead of letting the WebView navigate.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl));
            waitUntil(() -> resultUrl.equals(shadowOf(webView).getLastLoadedUrl()));
            shadowOf(webView).getWebViewClient().onPageFinished(webView, resultUrl);
            // With the server down, the finished result page yields nothing and the screen stays
            // open.
            assertFalse(delivery.isFinishing());
        } finally {
            serverUp();
        }
        // Reloads the start page so that the retry follows the same path as a user tapping again.
        webView.loadUrl(CyderenDefine.HTTP_URI_INFO_DELIVERY_PAGE);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl));
        waitUntil(() -> resultUrl.equals(shadowOf(webView).getLastLoadedUrl()));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, resultUrl);
        assertTrue(delivery.isFinishing());

        // Results are passed back down the chain, delivery to select and then select to account,
        // as Android would; registration then completes.
        returnResult(select, delivery);
        returnResult(account, select);
        waitUntil(() -> DaoCyderenAuth.getRecordAuthenticatedAllCount() == 1);
        // This account's ID and organisation come from the information-delivery result page.
        assertEquals("さくら市防災情報", DaoCyderenAuth.getRecord("2000000001").get("orgName"));
    }

    /** Reopening the list refreshes the names from the server; a server failure shows its dialog. */
    @Test
    public void accountListRefreshesNamesOrShowsServerFailure() throws Exception {
        startApp();
        registerSakura();
        // Overwrites the organisation name with a stale value, so the wait below proves that
        // reopening fetches it from the server again.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("orgName", "古い組織名");
        DaoCyderenAuth.updateAll("1000000001", values);

        AccountActivity reopened = launch(AccountActivity.class);
        waitUntil(() -> "さくら市役所".equals(DaoCyderenAuth.getRecord("1000000001").get("orgName")));

        serverDown();
        try {
            // Launched inside the try so that the server is restarted even if the wait times out.
            AccountActivity failing = launch(AccountActivity.class);
            waitUntil(() -> failing.getSupportFragmentManager()
                    .findFragmentByTag(DialogType.DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL.name()) != null);
        } finally {
            serverUp();
        }
    }

    /** The switch disables and re-enables the account on the server and in the database. */
    @Test
    public void switchDisablesAndEnables() throws Exception {
        startApp();
        registerSakura();
        String token = DaoCyderenAuth.getRecord("1000000001").get("authToken");
        ListView list = account.findViewById(R.id.listViewAccount);
        // getView builds a fresh row view; toggling its switch fires the same listener as a tap
        // would.
        SwitchCompat toggle = list.getAdapter().getView(0, null, list).findViewById(R.id.switchAccount);

        toggle.setChecked(false);
        waitUntil(() -> "0".equals(DaoCyderenAuth.getRecord("1000000001").get("isAccountEnable")));
        // The test expects the stub server's registration entry for the token to start with "I "
        // after disabling and with "V " after enabling.
        assertTrue(server().registration(token).startsWith("I "));

        toggle.setChecked(true);
        waitUntil(() -> "1".equals(DaoCyderenAuth.getRecord("1000000001").get("isAccountEnable")));
        assertTrue(server().registration(token).startsWith("V "));
    }

    /** Delete asks first, then removes the account on the server and locally. */
    @Test
    public void deleteAsksThenRemoves() throws Exception {
        startApp();
        registerSakura();
        String token = DaoCyderenAuth.getRecord("1000000001").get("authToken");
        ListView list = account.findViewById(R.id.listViewAccount);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonRemove).performClick();
        // Remove first asks for confirmation; the record stays until OK is pressed.
        AlertDialog ask = latestAlert();
        assertNotNull(ask);
        assertEquals(1, DaoCyderenAuth.getRecordCount());
        ok(ask);
        waitUntil(() -> DaoCyderenAuth.getRecordCount() == 0);
        assertTrue(server().registration(token).startsWith("D "));
        // After deletion the list adapter is empty as well as the database.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** "change" re-authenticates an AUTH_NG account with the key typed in the dialog. */
    @Test
    public void changeReauthenticates() throws Exception {
        startApp();
        register(openRegisterDialog(), "1000000001", "wrong");
        waitUntil(() -> DaoCyderenAuth.getRecord("1000000001") != null);
        settle(200);
        ListView list = account.findViewById(R.id.listViewAccount);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layoutChange).performClick();
        AlertDialog reauth = latestAlert();
        // The change dialog is prefilled with the key stored from the failed attempt.
        assertEquals("wrong", ((EditText) reauth.findViewById(R.id.editTextAuthKey)).getText().toString());
        register(reauth, "1000000001", "sakura-key-1");
        waitUntil(() -> DaoCyderenAuth.getRecordAuthenticatedAllCount() == 1);
        // Re-authentication updates the existing record rather than adding a second one.
        assertEquals(1, DaoCyderenAuth.getRecordCount());
    }

    /** The user, admin and answer-form rows open their pages; the admin row only for administrators. */
    @Test
    public void pagesOpenInBrowser() throws Exception {
        startApp();
        registerSakura();
        register(openRegisterDialog(), "1000000002", "midori-key-2");
        waitUntil(() -> DaoCyderenAuth.getRecordAuthenticatedAllCount() == 2);
        settle(300);
        ListView list = account.findViewById(R.id.listViewAccount);
        // Finds which row holds the first account instead of assuming the order of the two rows.
        int sakura = "1000000001".equals(row(0).cyderenID) ? 0 : 1;
        android.view.View admin = list.getAdapter().getView(sakura, null, list);
        admin.findViewById(R.id.layoutUser).performClick();
        assertEquals("https://user.notify-service.example/U02?id=1000000001", nextStartedActivity().getDataString());
        admin.findViewById(R.id.layoutAdmin).performClick();
        assertEquals("https://admin.notify-service.example/admin/site/login?id=1000000001", nextStartedActivity().getDataString());
        admin.findViewById(R.id.layoutAnswerForm).performClick();
        assertEquals("https://user.notify-service.example/s/form/list?id=1000000001", nextStartedActivity().getDataString());

        android.view.View member = list.getAdapter().getView(1 - sakura, null, list);
        // The second account is not an administrator, so its admin row is hidden.
        assertEquals(android.view.View.GONE, member.findViewById(R.id.layoutAdmin).getVisibility());
    }

    /** A new token is stored and sent to the server for the stored accounts. */
    @Test
    public void newTokenIsStoredAndSent() throws Exception {
        startApp();
        registerSakura();
        String authToken = DaoCyderenAuth.getRecord("1000000001").get("authToken");
        Intent intent = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(com.google.firebase.messaging.FirebaseMessagingService.EXTRA_TOKEN, "token-after-refresh");
        // Delivers the new-token intent to the messaging service, as the system would after a
        // token refresh.
        org.robolectric.Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
        // The server must receive the new token for the stored account, and the token must also be
        // stored locally.
        waitUntil(() -> "V token-after-refresh".equals(server().registration(authToken)));
        assertEquals("token-after-refresh", GCMUtil.getRegistrationId(app()));
    }
}
