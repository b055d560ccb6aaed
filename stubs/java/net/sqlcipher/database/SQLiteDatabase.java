package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's database class over the platform SQLite. SQLCipher ships only as
 * native Android libraries, which cannot load on this host, so NOTHING IS ENCRYPTED: keys and
 * passwords are accepted and ignored. The migration's export step does run for real:
 * "select sqlcipher_export('db')" copies the main database's tables, indexes, data and
 * user_version into the attached database "db".
 */
public class SQLiteDatabase {
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)\\s*select\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");
    private static final Pattern CREATE = Pattern.compile(
            "(?is)^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s+)(.*)$");

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The platform SQLite needs no native library of its own. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportTo(export.group(1));
        } else {
            db.execSQL(sql);
        }
    }

    private void exportTo(String target) {
        List<String[]> objects = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' AND type IN ('table', 'index')"
                + " ORDER BY type DESC", null)) {
            while (c.moveToNext()) {
                objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        db.beginTransaction();
        try {
            for (String[] object : objects) {
                Matcher create = CREATE.matcher(object[2]);
                if (!create.matches()) {
                    continue;
                }
                db.execSQL(create.group(1) + target + "." + create.group(2));
                if ("table".equals(object[0])) {
                    db.execSQL("INSERT INTO " + target + ".\"" + object[1] + "\" SELECT * FROM main.\"" + object[1] + "\"");
                }
            }
            db.execSQL("PRAGMA " + target + ".user_version = " + db.getVersion());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }
}
