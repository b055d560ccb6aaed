package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.account.AccountSelectActivity;
import jp.cyderen.android.activity.setting.SettingActivity;
import jp.cyderen.android.activity.tos.TosActivity;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): the app as a user meets it on a fresh
 * install, with the messaging-server stand-in running. Each screen's visible texts are printed and
 * its picture saved under screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    private int screen;

    @Test
    public void walkThroughTheApp() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        show("splash", splash);
        waitUntil(splash::isFinishing);
        TosActivity tos = launchNext();
        show("terms", tos);
        tos.findViewById(R.id.buttonTosAgree).performClick();

        SplashActivity again = launchNext();
        waitUntil(again::isFinishing);
        android.content.Intent top = nextStartedActivity();
        timeline = launch(nextStartedActivity());
        waitUntil(() -> !jp.cyderen.android.util.GCMUtil.getRegistrationId(app()).isEmpty());
        show("timeline-empty", timeline);
        account = launch(top);
        show("accounts-empty", account);

        nextStartedActivity();
        AccountSelectActivity select = launch(AccountSelectActivity.class);
        show("account-select", select);
        select.findViewById(R.id.buttonNormal).performClick();
        returnResult(account, select);
        Dialog dialog = latestAlert();
        ((TextView) dialog.findViewById(R.id.editTextCyderenId)).setText("1000000001");
        ((TextView) dialog.findViewById(R.id.editTextAuthKey)).setText("sakura-key-1");
        show("register-dialog", dialog);
        register((androidx.appcompat.app.AlertDialog) dialog, "1000000001", "sakura-key-1");
        waitUntil(() -> jp.cyderen.android.DB.Dao.DaoCyderenAuth.getRecordAuthenticatedAllCount() == 1);
        registerAccounts("1000000002", "midori-key-2");
        account = launch(jp.cyderen.android.activity.account.AccountActivity.class);
        settle(1000);
        show("accounts", account);
        backTo(timeline);
        waitForFetch();

        System.out.println("== the organisations send messages");
        send(new JSONObject().put("orgName", "さくら市役所").put("title", "避難訓練のお知らせ").put("level", 1));
        Thread.sleep(1100);
        send(new JSONObject().put("orgName", "みどり小学校").put("title", "授業参観の日程").put("level", 2));
        Thread.sleep(1100);
        JSONObject push = send(new JSONObject().put("orgName", "さくら市役所").put("title", "大雨警報が発表されました").put("level", 3));
        deliverPush(push.getJSONObject("data"));
        waitUntil(() -> ((android.widget.ListView) timeline.findViewById(R.id.listViewTimelineNew)).getAdapter().getCount() == 3);
        settle(500);
        show("timeline-new", timeline);
        ((TabHost) timeline.findViewById(android.R.id.tabhost)).setCurrentTabByTag("ORG");
        settle(200);
        show("timeline-organisations", timeline);

        timeline.findViewById(R.id.menuSetting).performClick();
        SettingActivity settings = launchNext();
        show("settings", settings);
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(String name, Object window) throws Exception {
        if (window instanceof jp.cyderen.android.activity.timeline.TimelineActivity) {
            layOutTabs((TabHost) ((Activity) window).findViewById(android.R.id.tabhost));
        }
        settle(300);
        View root = window instanceof Activity
                ? ((Activity) window).getWindow().getDecorView() : ((Dialog) window).getWindow().getDecorView();
        if (root.getWidth() == 0) {
            int width = app().getResources().getDisplayMetrics().widthPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        File file = new File("screens", String.format("%02d-%s.png", ++screen, name));
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    /**
     * Robolectric's TabHost keeps the tab indicators on the TabHost itself and shows every tab's
     * content; as the platform does, the indicators go into the tab strip and only the current
     * tab's content shows.
     */
    private static void layOutTabs(TabHost tabHost) {
        android.widget.TabWidget strip = tabHost.getTabWidget();
        for (int i = tabHost.getChildCount() - 1; i >= 0; i--) {
            View child = tabHost.getChildAt(i);
            if (child instanceof TextView) {
                tabHost.removeViewAt(i);
                strip.addView(child, 0, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        int[] contents = {R.id.content1, R.id.content2, R.id.content3};
        String[] tags = {"NEW", "UNREAD", "ORG"};
        for (int i = 0; i < contents.length; i++) {
            View content = tabHost.findViewById(contents[i]);
            content.setVisibility(tags[i].equals(tabHost.getCurrentTabTag()) ? View.VISIBLE : View.GONE);
            strip.getChildAt(i).setSelected(tags[i].equals(tabHost.getCurrentTabTag()));
        }
        tabHost.requestLayout();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            texts.append("\n   [web page ").append(((android.webkit.WebView) view).getUrl()).append("]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
