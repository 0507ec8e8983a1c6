/*
 * Creates the SDK's local SQLite schema: one table of URLs with a last-request time and one table
 * of error message text. Android calls onCreate when the database file is first made. It calls
 * onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.zenlalio.sdk.ad.asdkBase.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HjSQLHelper extends SQLiteOpenHelper {

	// 数据库名称
	public static final String DATABASE_NAME = "yulong_ad.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 2;

	/** 统计表创建语句 */
	private static final String CREAT_TRACKERS_TABLE = "create table if not exists trackers("
			+ " _id integer primary key autoincrement, url text not null , last_reque_time text not null );";

	/** 错误信息表 */
	private static final String CREAT_ERO_CHACHE_TABLE = "create table if not exists eroChache("
			+ " _id integer primary key autoincrement, ero_msg text not null);";

	public HjSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREAT_TRACKERS_TABLE);
		db.execSQL(CREAT_ERO_CHACHE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On any version change, both tables are dropped and rebuilt, so every stored row is lost.
		db.execSQL("DROP TABLE IF EXISTS trackers");
		db.execSQL("DROP TABLE IF EXISTS eroChache");

		db.execSQL(CREAT_TRACKERS_TABLE);
		db.execSQL(CREAT_ERO_CHACHE_TABLE);
	}
}
