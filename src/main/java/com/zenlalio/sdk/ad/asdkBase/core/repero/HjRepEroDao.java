/*
 * Stores error reports that failed to send in the eroChache SQLite table, one serialized HjEorMsg
 * JSON per row, keyed by _ID. ReportEroTask adds a row when a send fails, reads all rows to retry
 * them, and deletes the ids that went through. Each method opens the database from
 * DatabaseManager, closes it when done, and does its work under a lock on DatabaseManager.class.
 */
package com.zenlalio.sdk.ad.asdkBase.core.repero;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenlalio.sdk.ad.asdkBase.core.db.DatabaseManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HjRepEroDao {

    public static final String TABLE       = "eroChache";//错误缓存表
    public static final String COLUMN_EROMSG = "ero_msg";//错误缓存列

    private DatabaseManager dManager;

    public HjRepEroDao() {
        this.dManager = DatabaseManager.getInstance();
    }

    /**
     * 读取全部错误缓存
     */
    public Map<String, String> getEroCaches() {
        Cursor cursor = null;
        synchronized (DatabaseManager.class) {
            Map<String, String> eroMsgs = new HashMap<String, String>();
            try {
                SQLiteDatabase db = dManager.openDatabase();
                // Reads every row with no filter or order, so each retry pass loads the whole
                // table.
                cursor = db.query(TABLE, new String[] { BaseColumns._ID, COLUMN_EROMSG }, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    eroMsgs = new HashMap<String, String>();
                    while (!cursor.isAfterLast()) {
                        // Keys are the _ID values read as strings, which removeChaches later
                        // receives back.
                        eroMsgs.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dManager.closeDatabase();
            }
            // Never null. After an exception it holds only the rows read before the failure,
            // possibly none.
            return eroMsgs;
        }
    }

    /**
     * 移除指定的错误缓存
     */
    public void removeChaches(Set<String> ids) {
        synchronized (DatabaseManager.class) {
            SQLiteDatabase db = null;
            try {
                // Returning here runs the finally block with db still null, so nothing is closed
                // because nothing was opened.
                if (ids == null || ids.isEmpty()) {
                    return;
                }
                db = dManager.openDatabase();
                // All deletes commit together. If one throws, setTransactionSuccessful is skipped
                // and endTransaction rolls every delete back.
                db.beginTransaction();
                for (String id : ids) {
                    db.delete(TABLE, BaseColumns._ID + " = ?", new String[] { id });
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    dManager.closeDatabase();
                }
            }
        }

    }

    /**
     * 添加报错对象
     */
    public void addEroHistory(String jsonData) {
        SQLiteDatabase db = dManager.openDatabase();
        synchronized (DatabaseManager.class) {
            try {
                ContentValues values = new ContentValues();
                // Only the message column is set here.
                values.put(COLUMN_EROMSG, jsonData);
                db.insert(TABLE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dManager.closeDatabase();
            }
        }
    }
}
