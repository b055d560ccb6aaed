/*
 * Default methods that read from and write to the app's database tables, so an implementation
 * supplies only an open helper and a query-builder factory. Reads go through the helper's readable
 * database: select returns rows as column-to-string maps, while count and max run hand-built
 * aggregate SQL. Writes go through the writable database and throw SQLException when the insert,
 * update or delete call returns -1. The static projection maps are chosen per table inside select.
 */
package jp.cyderen.android.DB.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyderen.android.DB.helper.ICyderenSQLiteOpenHelper;
import jp.cyderen.android.DB.helper.ISQLiteDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

public interface ICyderenQuery extends Serializable {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * map; each key maps to itself, so column names reach the builder unchanged.
     */
    Map<String, String> CyderenAuthProjectionMap = new HashMap<String, String>(){
        {
            put(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString(), CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.authKey.toString(), CyderenDBDefine.ColumnCyderenAuth.authKey.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.authToken.toString(), CyderenDBDefine.ColumnCyderenAuth.authToken.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.userName.toString(), CyderenDBDefine.ColumnCyderenAuth.userName.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.orgName.toString(), CyderenDBDefine.ColumnCyderenAuth.orgName.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.unitName.toString(), CyderenDBDefine.ColumnCyderenAuth.unitName.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.resultCode.toString(), CyderenDBDefine.ColumnCyderenAuth.resultCode.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.detailCode.toString(), CyderenDBDefine.ColumnCyderenAuth.detailCode.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.isAccountEnable.toString(), CyderenDBDefine.ColumnCyderenAuth.isAccountEnable.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.lastCheckTime.toString(), CyderenDBDefine.ColumnCyderenAuth.lastCheckTime.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.isAdministrator.toString(), CyderenDBDefine.ColumnCyderenAuth.isAdministrator.toString());
            put(CyderenDBDefine.ColumnCyderenAuth.isEnableAnswerForm.toString(), CyderenDBDefine.ColumnCyderenAuth.isEnableAnswerForm.toString());
        }
    };

    /**
     * Identity map for the message table's columns, applied by select when the message table is
     * queried.
     */
    Map<String, String> MessageProjectionMap = new HashMap<String, String>(){
        {
            put(CyderenDBDefine.ColumnMesssage.messageNo.toString(), CyderenDBDefine.ColumnMesssage.messageNo.toString());
            put(CyderenDBDefine.ColumnMesssage.authToken.toString(), CyderenDBDefine.ColumnMesssage.authToken.toString());
            put(CyderenDBDefine.ColumnMesssage.title.toString(), CyderenDBDefine.ColumnMesssage.title.toString());
            put(CyderenDBDefine.ColumnMesssage.accessURL.toString(), CyderenDBDefine.ColumnMesssage.accessURL.toString());
            put(CyderenDBDefine.ColumnMesssage.sendTime.toString(), CyderenDBDefine.ColumnMesssage.sendTime.toString());
            put(CyderenDBDefine.ColumnMesssage.orgName.toString(), CyderenDBDefine.ColumnMesssage.orgName.toString());
            put(CyderenDBDefine.ColumnMesssage.isReading.toString(), CyderenDBDefine.ColumnMesssage.isReading.toString());
            put(CyderenDBDefine.ColumnMesssage.isProtection.toString(), CyderenDBDefine.ColumnMesssage.isProtection.toString());
            put(CyderenDBDefine.ColumnMesssage.expirationDate.toString(), CyderenDBDefine.ColumnMesssage.expirationDate.toString());
            put(CyderenDBDefine.ColumnMesssage.level.toString(), CyderenDBDefine.ColumnMesssage.level.toString());
        }
    };

    /**
     * Identity map for the settings table's columns.
     */
    Map<String, String> SettingProjectionMap  = new HashMap<String, String>(){
        {
            put(CyderenDBDefine.ColumnSetting.communicationInterval.toString(), CyderenDBDefine.ColumnSetting.communicationInterval.toString());
            put(CyderenDBDefine.ColumnSetting.isNotifyNewMsg.toString(), CyderenDBDefine.ColumnSetting.isNotifyNewMsg.toString());
            put(CyderenDBDefine.ColumnSetting.isPreferredManor.toString(), CyderenDBDefine.ColumnSetting.isPreferredManor.toString());
            put(CyderenDBDefine.ColumnSetting.notificationSoundURI.toString(), CyderenDBDefine.ColumnSetting.notificationSoundURI.toString());
            put(CyderenDBDefine.ColumnSetting.notificationSoundEmergencyURI.toString(), CyderenDBDefine.ColumnSetting.notificationSoundEmergencyURI.toString());
            put(CyderenDBDefine.ColumnSetting.isVibrate.toString(), CyderenDBDefine.ColumnSetting.isVibrate.toString());
            put(CyderenDBDefine.ColumnSetting.isShowCommunicationIcons.toString(), CyderenDBDefine.ColumnSetting.isShowCommunicationIcons.toString());
            put(CyderenDBDefine.ColumnSetting.isBootStartup.toString(), CyderenDBDefine.ColumnSetting.isBootStartup.toString());
            put(CyderenDBDefine.ColumnSetting.screenThemeNo.toString(), CyderenDBDefine.ColumnSetting.screenThemeNo.toString());
            put(CyderenDBDefine.ColumnSetting.isLed.toString(), CyderenDBDefine.ColumnSetting.isLed.toString());
            put(CyderenDBDefine.ColumnSetting.isNotificationOnScreen.toString(), CyderenDBDefine.ColumnSetting.isNotificationOnScreen.toString());
            put(CyderenDBDefine.ColumnSetting.isNotificationOffScreen.toString(), CyderenDBDefine.ColumnSetting.isNotificationOffScreen.toString());
        }
    };

    /**
     * The state table exposes a single column here.
     */
    Map<String, String> StateProjectionMap = new HashMap<String, String>(){
        {
            put(CyderenDBDefine.ColumnState.isNewMessage.toString(), CyderenDBDefine.ColumnState.isNewMessage.toString());
        }
    };

    /**
     * Identity map for the push table's two columns.
     */
    Map<String, String> PushProjectionMap = new HashMap<String, String>(){
        {
            put(CyderenDBDefine.ColumnPush.messageId.toString(), CyderenDBDefine.ColumnPush.messageId.toString());
            put(CyderenDBDefine.ColumnPush.messageNo.toString(), CyderenDBDefine.ColumnPush.messageNo.toString());
        }
    };

    /**
     * Supplies the database every default method opens: the read methods ask it for the readable
     * database and the write methods for the writable one.
     */
    ICyderenSQLiteOpenHelper getSQLiteOpenHelper();

    /**
     * Called once per select, which sets tables and a projection map on the result, so returning a
     * shared builder would carry that state into later queries.
     */
    ISQLiteDatabase.ISQLiteQueryBuilder newSQLiteBuilder();

    /**
     * Returns one map per row, keyed by column name with each value read as a string, or null when
     * the query throws SQLException.
     */
    default List<HashMap<String,String>> select(
            CyderenDBDefine.CyderenTable targetTable,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String sortOrder,
            String limit){

        final ISQLiteDatabase.ISQLiteQueryBuilder qb = this.newSQLiteBuilder();
        // The table enum's string form is used directly as the SQL table name.
        qb.setTables(targetTable.toString());

        switch (targetTable){
            case dtbCyderenAuth:
                qb.setProjectionMap(CyderenAuthProjectionMap);
                break;
            case dtbMessage:
                qb.setProjectionMap(MessageProjectionMap);
                break;
            case dtbSetting:
                qb.setProjectionMap(SettingProjectionMap);
                break;
            case dtbState:
                qb.setProjectionMap(StateProjectionMap);
                break;
            case dtbPush:
                qb.setProjectionMap(PushProjectionMap);
                break;
            // An unlisted table is only logged, and the query still runs with no projection map
            // set.
            default:
                CyderenLog.e("Abnormality Tables was selected");
                break;
        }

        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getReadableDb();
        final Cursor cursor;

        try {
            // Only SQLException is caught here; the arguments go to the builder as given, with
            // null selection, grouping and limit leaving those clauses out.
            cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
        } catch (SQLException e) {
            CyderenLog.e(e);
            return null;
        }

        // Positions the cursor on the first row before the loop; with zero rows the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        final List<HashMap<String, String>> results = new ArrayList<>();

        for(int i = 0; i < cursor.getCount(); i++){
            final HashMap<String, String> column = new HashMap<>();
            for(int j = 0; j < cursor.getColumnCount(); j++) {
                // Every column is fetched with getString, so numeric values come back as their
                // text form and callers must parse them.
                column.put(cursor.getColumnName(j), cursor.getString(j));
            }
            results.add(column);

            cursor.moveToNext();
        }

        // The cursor is closed here, after all rows have been copied into the list.
        cursor.close();
        return results;
    }

    /**
     * Returns the number of matching rows, or -1 if the query throws SQLException; for example,
     * selection "isReading = ?" with args {"0"} yields "SELECT COUNT(*)  FROM <table> WHERE
     * isReading = ?", with the placeholder bound from selectionArgs.
     */
    default long count(CyderenDBDefine.CyderenTable existTable, String selection, String[] selectionArgs){

        String sql = "SELECT COUNT(*) " +
                " FROM " + existTable.toString();

        // The selection text is appended verbatim, so only its ? placeholders are bound; a null
        // selection counts the whole table.
        if (selection != null) {
            sql += " WHERE " + selection;
        }

        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getReadableDb();
        Cursor cursor;

        try {
            cursor = db.query(sql, selectionArgs);
        } catch (SQLException e) {
            CyderenLog.e(e);
            // -1 cannot be a real count, so callers can tell failure apart from an empty table.
            return -1;
        }

        // COUNT(*) without GROUP BY always yields exactly one row, so moving to the last row lands
        // on it.
        cursor.moveToLast();
        final long count = cursor.getLong(0);

        cursor.close();

        return count;
    }

    /**
     * Returns the largest value of the given column as a string, or null on SQLException; the
     * column name is pasted into the SQL as given.
     */
    default String max(CyderenDBDefine.CyderenTable existTable, String column, String selection, String[] selectionArgs){
        String sql = "SELECT " +
                " MAX(" + column + ") " +
                " FROM " + existTable.toString();

        if (selection != null) {
            sql += " WHERE " + selection;
        }

        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getReadableDb();
        Cursor cursor;

        try {
            cursor = db.query(sql, selectionArgs);
        } catch (SQLException e) {
            CyderenLog.e(e);
            return null;
        }

        // MAX also yields a single row; when no rows match, its value is SQL NULL.
        cursor.moveToLast();
        final String value = cursor.getString(0);

        cursor.close();

        return value;
    }

    /**
     * Returns the new row id; the null second argument means an empty ContentValues gives no
     * column to insert a NULL into.
     */
    default long insert(CyderenDBDefine.CyderenTable table, ContentValues values){
        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getWritableDb();
        long rowID = 0;

        rowID = db.insert(table.toString(), null, values);

        // Failure is raised as an exception here rather than returned as a sentinel, unlike
        // select, count and max.
        if (rowID == -1) {
            throw new SQLException("Failed to insert row into " + table.toString());
        }

        return rowID;
    }

    /**
     * Returns the number of rows changed; a null selection applies the values to every row of the
     * table.
     */
    default long update(CyderenDBDefine.CyderenTable table, ContentValues values, String selection, String[] selectionArgs){
        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getWritableDb();
        long updateCount = 0;

        updateCount = db.update(table.toString(), values, selection, selectionArgs);

        // A -1 result is turned into a thrown SQLException naming the table.
        if (updateCount == -1) {
            throw new SQLException("Failed to updateLow row into " + table.toString());
        }

        return updateCount;
    }

    /**
     * Returns the number of rows removed, or 0 without touching the database when no condition is
     * given.
     */
    default long delete(CyderenDBDefine.CyderenTable table, String selection, String[] selectionArgs){
        int deleteCount = 0;

        // Refuse to delete every row when no condition is given
        if (selection == null && selectionArgs == null) {
            return deleteCount;
        }

        final ISQLiteDatabase db = this.getSQLiteOpenHelper().getWritableDb();
        deleteCount = db.delete(table.toString(), selection, selectionArgs);

        // As in insert and update, -1 becomes a thrown SQLException.
        if (deleteCount == -1) {
            throw new SQLException("Failed to deleteLow row into " + table.toString());
        }

        return deleteCount;
    }
}
