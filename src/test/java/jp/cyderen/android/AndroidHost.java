package jp.cyderen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.background.BackgroundService;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;
import jp.cyderen.android.model.DeviceModelInfo;
import jp.cyderen.android.util.CyderenEventBus;
import jp.cyderen.android.util.CyderenNotificationManager;
import stubserver.StubServer;

/**
 * Does for the tests only what Android and the outside world would: a fresh install (a new process
 * and its static state), the message loop, starting the activities and services the app asks for,
 * binding the app's service, delivering pushes, a browser, and the messaging server.
 */
public final class AndroidHost {
    private static StubServer server;
    private static BackgroundService service;
    private static boolean notificationManagerPending;
    /** The task's activities, the one in front first. */
    private static final java.util.Deque<ActivityController<?>> stack = new java.util.ArrayDeque<>();

    private AndroidHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A newly installed app, with the server back to its data files. */
    public static void freshInstall() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server-data"));
            server.start(new File("target/stub-server/server.jks"), 443);
        }
        server.reset();
        newProcess();
    }

    /**
     * The app's process starts anew (after a reboot, say): a new Application (no service intent),
     * every process-wide static of the app at its initial value, then Application.onCreate.
     */
    public static void newProcess() throws Exception {
        service = null;
        stack.clear();
        AsyncTask.setDefaultExecutor(Executors.newSingleThreadExecutor());
        SplashActivity.isLaunched.set(false);
        CyderenDatabase.closeConnection();
        setStatic(Setting.class, "instance", null);
        setStatic(Class.forName(CyderenEventBus.class.getName() + "$Holder"), "INSTANCE", newInstance(CyderenEventBus.class));
        ((AtomicBoolean) getStatic(BackgroundService.class, "isProcessingRequestNewMessage")).set(false);
        DeviceModelInfo.CURRENT_DEVICE.setDeviceModel(android.os.Build.MODEL);
        DeviceModelInfo.CURRENT_DEVICE.setOsVersion(android.os.Build.VERSION.RELEASE);
        CyderenRemoteConfig.UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES.clear();
        CyderenRemoteConfig.isLoadedUnsupportedEncryptDbDefaultDevices = false;
        ((AtomicBoolean) getStatic(CyderenRemoteConfig.class, "IS_INITIALIZED")).set(false);
        for (String name : List.of("resources", "SETTING_SCREEN_THEME_NO_LIST", "TIMELINE_OVER_EXPIRATION_DATE", "pushNoticeLockObj")) {
            setStatic(CyderenDefine.class, name, null);
        }
        setStatic(TimelineActivity.class, "toast", null);
        // The notification manager singleton is made, and reads the settings, at its first use.
        // Once this JVM has made one, a new one takes its place, configured when the app first
        // needs it (after it has made its database); otherwise its class is left untouched.
        Class<?> holder = Class.forName(CyderenNotificationManager.class.getName() + "$Holder", false, AndroidHost.class.getClassLoader());
        if (isInitialized(holder)) {
            setStatic(holder, "INSTANCE", newInstance(CyderenNotificationManager.class));
            notificationManagerPending = true;
        }
        ((CyderenApplication) app()).setIntentBackgroundService(null);
        app().onCreate();
    }

    /** Whether the JVM has run the class's static initialiser (reading its statics would run it). */
    private static boolean isInitialized(Class<?> cls) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        return !(Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, cls);
    }

    private static void configureNotificationManager() throws Exception {
        if (notificationManagerPending && app().getDatabasePath(CyderenDatabase.DATABASE_NAME).exists()) {
            notificationManagerPending = false;
            Method configure = CyderenNotificationManager.class.getDeclaredMethod("configureDefaultValues");
            configure.setAccessible(true);
            configure.invoke(null);
        }
    }

    // ---- the message loop ----

    /** Runs the main loop (its clock moving on) and lets background work go on, until cond holds. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /** Waits until the service has no message fetch running. */
    public static void waitForFetch() throws Exception {
        AtomicBoolean processing = (AtomicBoolean) getStatic(BackgroundService.class, "isProcessingRequestNewMessage");
        settle(100);
        waitUntil(() -> !processing.get());
        settle(100);
    }

    /** Lets the app run for a while of real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        allowSubscriberCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ART lets a library call a public method of a non-public class by reflection; the JVM does
     * not. EventBus calls the app's anonymous subscriber objects that way, so the host marks the
     * subscriber methods EventBus has found as accessible, which is how ART treats them.
     */
    @SuppressWarnings("unchecked")
    static void allowSubscriberCalls() {
        try {
            Map<Class<?>, List<?>> cache = (Map<Class<?>, List<?>>) getStatic(
                    Class.forName("org.greenrobot.eventbus.SubscriberMethodFinder"), "METHOD_CACHE");
            for (List<?> methods : cache.values()) {
                for (Object subscriberMethod : methods) {
                    Field method = subscriberMethod.getClass().getDeclaredField("method");
                    method.setAccessible(true);
                    ((Method) method.get(subscriberMethod)).setAccessible(true);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- activities and services ----

    /** Starts an activity as Android would, running the services it starts before it binds them. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        leaveFront();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        runStartedServices();
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        stack.push(controller);
        step();
        return controller.get();
    }

    /** The activity in front is paused (another comes over it, or the user goes home). */
    public static void leaveFront() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
    }

    /** The activities above the given one close; it comes back to the front. */
    public static void backTo(Activity activity) {
        while (!stack.isEmpty() && stack.peek().get() != activity) {
            stack.pop().pause().stop().destroy();
        }
        stack.peek().resume().windowFocusChanged(true);
        step();
    }

    /** An intent for the activity on top (singleTop) reaches it through onNewIntent. */
    public static void newIntent(Activity activity, Intent intent) {
        for (ActivityController<?> controller : stack) {
            if (controller.get() == activity) {
                controller.newIntent(intent);
            }
        }
        step();
    }

    public static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return launch(new Intent(app(), cls));
    }

    /** The activity the app asked for last (then the one before), or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the next activity the app asked for; the intent must name one of the app's classes. */
    public static <T extends Activity> T launchNext() throws Exception {
        Intent intent = nextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(intent);
    }

    /** Runs the services the app started; BackgroundService also answers bindService from then on. */
    public static void runStartedServices() throws Exception {
        allowSubscriberCalls();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(BackgroundService.class.getName())) {
                if (service == null) {
                    configureNotificationManager();
                    ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class, intent).create();
                    service = controller.get();
                    shadowOf(app()).setComponentNameAndServiceForBindService(
                            new ComponentName(app(), BackgroundService.class), service.onBind(intent));
                }
                service.onStartCommand(intent, 0, 1);
                allowSubscriberCalls();
            }
        }
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        step();
    }

    public static BackgroundService service() {
        return service;
    }

    /** A browser that takes http and https VIEW intents. */
    public static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    // ---- push and server ----

    /** The system delivering an FCM data message to the app's messaging service. */
    public static void deliverPush(JSONObject data) throws Exception {
        configureNotificationManager();
        allowSubscriberCalls();
        Bundle extras = new Bundle();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extras.putString(key, data.getString(key));
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setComponent(new ComponentName(app(), FcmMessagingService.class))
                .putExtras(extras);
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    public static StubServer server() {
        return server;
    }

    /** The server stops answering (connections are refused) until serverUp. */
    public static void serverDown() {
        server.stop();
    }

    public static void serverUp() throws Exception {
        server.start(new File("target/stub-server/server.jks"), 443);
    }

    /** An organisation sends a message through the server; answers the push payload and devices. */
    public static JSONObject send(JSONObject message) throws Exception {
        return new JSONObject(request("https://api.notify-service.example" + StubServer.SEND_PATH, message.toString()));
    }

    public static String request(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // ---- reflection on the app's process-wide statics ----

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
