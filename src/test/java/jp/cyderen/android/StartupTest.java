package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.query.CyderenDbQuery;
import jp.cyderen.android.DB.query.CyderenNoEncryptedDbQuery;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.util.GCMUtil;

public class StartupTest extends AppTestBase {

    /** The plain database an older version left: one account and one message. */
    static void olderVersionDatabase() {
        prefs().edit().putInt("TosState", 1).commit();
        CyderenDatabase.initialize(app());
        ContentValues account = new ContentValues();
        account.put("cyderenId", "1000000001");
        account.put("authToken", "old-token");
        account.put("orgName", "さくら市役所");
        account.put("resultCode", 0);
        account.put("isAccountEnable", 1);
        DaoCyderenAuth.insert(account);
        ContentValues message = new ContentValues();
        message.put("title", "以前のメッセージ");
        message.put("isReading", 0);
        message.put("isProtection", 0);
        DaoMessage.insert(message);
        CyderenDatabase.closeConnection();
    }

    static Object query() throws Exception {
        return getStatic(CyderenDatabase.class, "delegateQuery");
    }

    static void startSplash() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(splash::isFinishing);
    }

    /** The plain database is migrated at start; its data stays and queries use the encrypted helper. */
    @Test
    public void plainDatabaseIsMigrated() throws Exception {
        olderVersionDatabase();
        // While the migration is held up (here by its lock), the splash screen goes on answering.
        SplashActivity splash;
        synchronized (CyderenDatabase.class) {
            splash = launch(SplashActivity.class);
            settle(1500);
            assertEquals(0, prefs().getInt("SQLCipherPassSet", 0));
        }
        waitUntil(splash::isFinishing);
        assertEquals(1, prefs().getInt("SQLCipherPassSet", 0));
        assertEquals("さくら市役所", DaoCyderenAuth.getRecord("1000000001").get("orgName"));
        assertEquals("以前のメッセージ", DaoMessage.getRecordAll().get(0).get("title"));
        assertTrue(query() instanceof CyderenDbQuery);
        assertFalse(app().getDatabasePath("copy.db").exists());
    }

    /** Failure: when the encrypted copy cannot be written, the backup is restored and the plain DB stays. */
    @Test
    public void failedExportKeepsThePlainDatabase() throws Exception {
        olderVersionDatabase();
        // The disk refuses the new database's journal until the export has failed (the app
        // records the error, which the crash-report stand-in prints).
        File journal = new File(app().getDatabasePath(CyderenDatabase.DATABASE_NAME).getPath() + "-journal");
        assertTrue(journal.mkdir());
        PrintStream err = System.err;
        System.setErr(new PrintStream(err, true) {
            @Override
            public void println(String line) {
                if (line.contains("SQLite")) {
                    journal.delete();
                }
                super.println(line);
            }
        });
        try {
            startSplash();
        } finally {
            System.setErr(err);
        }
        assertFalse(journal.exists());
        assertEquals(0, prefs().getInt("SQLCipherPassSet", 0));
        assertTrue(query() instanceof CyderenNoEncryptedDbQuery);
        assertEquals(1, DaoCyderenAuth.getRecordAuthenticatedAllCount());
        assertFalse(app().getDatabasePath("copy.db").exists());
    }

    /** Databases of schema versions 1 to 4 are upgraded to version 5. */
    @Test
    public void olderSchemasUpgrade() throws Exception {
        String[][] addedIn = {
                {},
                {"dtbMessage.level", "dtbMessage.messageId", "dtbSetting.notificationSoundEmergencyURI", "dtbSetting.isLed",
                        "dtbSetting.isNotificationOnScreen", "dtbSetting.isNotificationOffScreen", "dtbCyderenAuth.isAdministrator"},
                {"dtbCyderenAuth.detailCode"},
                {"dtbPush"},
                {"dtbCyderenAuth.isEnableAnswerForm"}};
        File file = app().getDatabasePath(CyderenDatabase.DATABASE_NAME);
        for (int version = 1; version <= 4; version++) {
            olderVersionDatabase();
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            for (int later = version; later < addedIn.length; later++) {
                for (String added : addedIn[later]) {
                    String[] part = added.split("\\.");
                    db.execSQL(part.length == 1 ? "DROP TABLE " + part[0] : "ALTER TABLE " + part[0] + " DROP COLUMN " + part[1]);
                }
            }
            db.setVersion(version);
            db.close();

            CyderenDatabase.initialize(app());
            HashMap<String, String> account = DaoCyderenAuth.getRecord("1000000001");
            assertEquals("from version " + version, "0", account.get("isEnableAnswerForm"));
            assertEquals(0, jp.cyderen.android.DB.Dao.DaoPush.getRecordAll().size());
            if (version == 1) {
                assertEquals("0", account.get("isAdministrator"));
                assertEquals("1", DaoMessage.getRecordAll().get(0).get("level"));
            }
            CyderenDatabase.closeConnection();
            assertTrue(file.delete());
        }
    }

    /** A device on the remote config's list (or on the built-in list) stays on the plain database. */
    @Test
    public void unsupportedDevicesStayOnThePlainDatabase() throws Exception {
        // SO-01K on Android 9 is on the console's list (stubs/resources/remote_config.json), KYV36
        // on 5.1.1 on the list built into the app.
        for (String[] device : new String[][] {{"SO-01K", "9"}, {"KYV36", "5.1.1"}}) {
            ShadowBuild.setModel(device[0]);
            ShadowBuild.setVersionRelease(device[1]);
            newProcess();
            olderVersionDatabase();
            startSplash();
            assertEquals(device[0], 0, prefs().getInt("SQLCipherPassSet", 0));
            assertTrue(query() instanceof CyderenNoEncryptedDbQuery);
            assertEquals(1, DaoCyderenAuth.getRecordCount());
            CyderenDatabase.closeConnection();
            assertTrue(app().getDatabasePath(CyderenDatabase.DATABASE_NAME).delete());
        }
    }

    /** After a boot the receiver prepares the app, refreshes the accounts and starts the service. */
    @Test
    public void bootPreparesAndStartsTheService() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        ContentValues stale = new ContentValues();
        stale.put("orgName", "古い組織名");
        DaoCyderenAuth.updateAll("1000000001", stale);

        newProcess();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil(() -> "さくら市役所".equals(DaoCyderenAuth.getRecord("1000000001").get("orgName")));
        assertFalse(GCMUtil.getRegistrationId(app()).isEmpty());
        runStartedServices();
        assertNotNull("boot start-up is on by default", service());

        jp.cyderen.android.configure.Setting.getInstance().setIsBootStartup(0);
        newProcess();
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        settle(1000);
        runStartedServices();
        assertNull(service());
    }

    /** An update over a database that an older version encrypted ends while the screen opens it. */
    @Test
    public void updateEndsWhileTheScreenReads() throws Exception {
        olderVersionDatabase();
        prefs().edit().putInt("SQLCipherPassSet", 1).commit();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath(CyderenDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("ALTER TABLE dtbCyderenAuth DROP COLUMN isEnableAnswerForm");
        db.setVersion(4);
        // Another connection is writing, so the screen's open (and its upgrade) waits meanwhile.
        db.beginTransaction();
        newProcess();
        Thread screen = new Thread(DaoCyderenAuth::getRecordCount);
        screen.start();
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        settle(500);
        db.endTransaction();
        db.close();
        waitUntil(() -> shadowOf(app()).peekNextStartedService() != null);
        screen.join(5000);
        assertFalse(screen.isAlive());
        assertEquals("0", DaoCyderenAuth.getRecord("1000000001").get("isEnableAnswerForm"));
    }

    /** A locale change renames the notification channels from the resources. */
    @Test
    public void localeChangeRenamesChannels() throws Exception {
        startApp();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel normal = manager.getNotificationChannel("NORMAL");
        normal.setName("Normal messages");
        manager.createNotificationChannel(normal);
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        waitUntil(() -> "通常メッセージ".contentEquals(manager.getNotificationChannel("NORMAL").getName()));
    }
}
