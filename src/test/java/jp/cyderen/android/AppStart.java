package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.cyderen.android.activity.SplashActivity;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): a fresh install with the
 * messaging-server stand-in running; SplashActivity is launched and the activities the app asks
 * for are started in turn until it waits for the user. Each screen's visible texts are printed
 * and its picture saved under screens/. The jobs beyond that are the tests'.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    private int screen;

    @Test
    public void start() throws Exception {
        Activity activity = launch(SplashActivity.class);
        while (activity != null) {
            show(activity.getClass().getSimpleName(), activity);
            Intent next = null;
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                settle(100);
                next = nextStartedActivity();
            }
            activity = next == null ? null : launch(next);
        }
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(String name, Activity window) throws Exception {
        settle(300);
        View root = window.getWindow().getDecorView();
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
