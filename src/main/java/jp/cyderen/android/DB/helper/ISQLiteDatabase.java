/*
 * Puts one interface over the SQLCipher and the Android SQLiteDatabase classes, so schema and DAO
 * code can run against either. Each static wrap overload returns an anonymous adapter that
 * forwards calls to the captured database, and unwrapDatabase hands that raw object back. The
 * nested ISQLiteQueryBuilder does the same for the two SQLiteQueryBuilder classes. builderQuery
 * passes the adapter itself into the builder, which unwraps it to reach the concrete database.
 */
package jp.cyderen.android.DB.helper;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public interface ISQLiteDatabase {

    /**
     * The overload is chosen at compile time by the static type of db. This SQLCipher one is used
     * by CyderenSQLiteOpenHelper.
     */
    static ISQLiteDatabase wrap(final SQLiteDatabase db) {
        return new ISQLiteDatabase() {
            @Override
            public <T> T unwrapDatabase() {
                // The unchecked cast takes whatever type the caller assigns to. Asking for
                // anything other than the SQLCipher class fails with ClassCastException at that
                // assignment.
                return (T) db;
            }

            @Override
            public Cursor query(String sql) {
                // Unlike the Android adapter, which uses rawQuery with null arguments, this
                // forwards to SQLCipher's one-argument query.
                return db.query(sql);
            }

            @Override
            public Cursor query(String sql, String[] selectionArgs) {
                // selectionArgs bind in order to the ? placeholders in sql.
                return db.rawQuery(sql, selectionArgs);
            }

            @Override
            public void execSQL(String sql) {
                db.execSQL(sql);
            }

            @Override
            public long insert(String table, String nullColumnHack, ContentValues values) {
                return db.insert(table, nullColumnHack, values);
            }

            @Override
            public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
                return db.update(table, values, whereClause, whereArgs);
            }

            @Override
            public int delete(String table, String whereClause, String[] whereArgs) {
                return db.delete(table, whereClause, whereArgs);
            }

            @Override
            public Cursor builderQuery(ISQLiteQueryBuilder builder,
                                       String[] columns,
                                       String selection,
                                       String[] selectionArgs,
                                       String groupBy,
                                       String having,
                                       String sortOrder,
                                       String limit) {
                // Passes this adapter rather than db, so the builder can unwrap it to the concrete
                // class it needs.
                return builder.query(this, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
            }
        };
    }


    /**
     * Android framework overload, used by CyderenNoEncryptedSQLiteOpenHelper.
     */
    static ISQLiteDatabase wrap(final android.database.sqlite.SQLiteDatabase db) {
        return new ISQLiteDatabase() {
            @Override
            public <T> T unwrapDatabase() {
                return (T) db;
            }

            @Override
            public Cursor query(String sql) {
                // rawQuery with null selection arguments runs the text with no bound parameters.
                return db.rawQuery(sql, null);
            }

            @Override
            public Cursor query(String sql, String[] selectionArgs) {
                return db.rawQuery(sql, selectionArgs);
            }

            @Override
            public void execSQL(String sql) {
                db.execSQL(sql);
            }

            @Override
            public long insert(String table, String nullColumnHack, ContentValues values) {
                // Android's insert returns the new row ID, or -1 on failure, instead of throwing.
                return db.insert(table, nullColumnHack, values);
            }

            @Override
            public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
                // Returns the number of rows changed. An empty or null where clause updates every
                // row.
                return db.update(table, values, whereClause, whereArgs);
            }

            @Override
            public int delete(String table, String whereClause, String[] whereArgs) {
                return db.delete(table, whereClause, whereArgs);
            }

            @Override
            public Cursor builderQuery(ISQLiteQueryBuilder builder,
                                       String[] columns,
                                       String selection,
                                       String[] selectionArgs,
                                       String groupBy,
                                       String having,
                                       String sortOrder,
                                       String limit) {
                // As in the SQLCipher adapter, the builder receives this wrapper and unwraps it to
                // the Android database.
                return builder.query(this, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
            }
        };
    }

    <T> T unwrapDatabase();

    /**
     * Runs a complete SQL statement with no bind arguments. The caller must close the returned
     * cursor.
     */
    Cursor query(String sql);

    Cursor query(String sql, String[] selectionArgs);

    void execSQL(String sql);

    long insert(String table, String nullColumnHack, ContentValues values);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int delete(String table, String whereClause, String[] whereArgs);

    /**
     * Implementations delegate to builder.query with themselves as the database, so the builder
     * and the database must come from the same backend.
     */
    Cursor builderQuery(ISQLiteQueryBuilder builder,
                        String[] columns,
                        String selection,
                        String[] selectionArgs,
                        String groupBy,
                        String having,
                        String sortOrder,
                        String limit);

    /**
     * Mirrors the two SQLiteQueryBuilder classes in the same way ISQLiteDatabase mirrors the
     * databases.
     */
    interface ISQLiteQueryBuilder {

        static ISQLiteQueryBuilder wrap(final SQLiteQueryBuilder builder) {
            return new ISQLiteQueryBuilder() {
                @Override
                public void setProjectionMap(Map<String, String> columnMap) {
                    builder.setProjectionMap(columnMap);
                }

                @Override
                public void setTables(String dbName) {
                    builder.setTables(dbName);
                }

                @Override
                public Cursor query(ISQLiteDatabase database,
                                    String[] columns,
                                    String selection,
                                    String[] selectionArgs,
                                    String groupBy,
                                    String having,
                                    String sortOrder,
                                    String limit) {
                    // Assigning to the SQLCipher type fixes the generic return of unwrapDatabase.
                    // An adapter around an Android database would fail here with
                    // ClassCastException.
                    final SQLiteDatabase sqlDatabase = database.unwrapDatabase();
                    return builder.query(sqlDatabase, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
                }
            };
        }

        static ISQLiteQueryBuilder wrap(final android.database.sqlite.SQLiteQueryBuilder builder) {
            return new ISQLiteQueryBuilder() {
                @Override
                public void setProjectionMap(Map<String, String> columnMap) {
                    builder.setProjectionMap(columnMap);
                }

                @Override
                public void setTables(String dbName) {
                    builder.setTables(dbName);
                }

                @Override
                public Cursor query(ISQLiteDatabase database,
                                    String[] columns,
                                    String selection,
                                    String[] selectionArgs,
                                    String groupBy,
                                    String having,
                                    String sortOrder,
                                    String limit) {
                    // The Android-typed assignment needs an adapter made by the Android wrap
                    // overload; a SQLCipher adapter would fail here with ClassCastException.
                    final android.database.sqlite.SQLiteDatabase sqlDatabase = database.unwrapDatabase();
                    return builder.query(sqlDatabase, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
                }
            };
        }

        /**
         * Maps the column names a caller asks for to the SQL the builder uses for them.
         */
        void setProjectionMap(Map<String, String> columnMap);

        /**
         * Sets the table or join clause that the builder's queries read from.
         */
        void setTables(String dbName);

        Cursor query(ISQLiteDatabase database,
                     String[] columns,
                     String selection,
                     String[] selectionArgs,
                     String groupBy,
                     String having,
                     String sortOrder,
                     String limit);

    }
}
