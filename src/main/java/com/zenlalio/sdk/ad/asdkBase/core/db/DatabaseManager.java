/*
 * Shares one writable SQLite connection among callers by counting opens and closes. The first open
 * creates the helper if needed and opens the database, and the close that brings the count back to
 * zero closes it.
 */
package com.zenlalio.sdk.ad.asdkBase.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.zenlalio.sdk.ad.asdkBase.common.utils.HjUIUtils;

/**
 * 共用一个数据库连接: 打开计数, 最后一次关闭时才真正关闭
 */
public class DatabaseManager {
    private static DatabaseManager sInstance;
    private HjSQLHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Post-increment means only the call that finds the count at 0 opens the database.
        // Example: open (0→1, opens), open (1→2, reuses).
        if (mOpenCounter++ == 0) {
            if (mHelper == null) {
                // The helper is kept across close and reopen; getWritableDatabase opens the
                // connection again.
                mHelper = new HjSQLHelper(HjUIUtils.getContext());
            }
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Example: after two opens, the first close leaves 1 and the database open; the second
        // reaches 0 and closes it. The guard keeps extra closes from driving the count negative.
        if (mOpenCounter > 0 && --mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
