/*
 * Stores tracking URLs whose delivery failed in a SQLite table of URL plus insert time, so they
 * can be resent later. Callers add failed URLs with addTracker, read the rows that have not
 * expired, keyed by _id, with getTrackerCaches, and delete the ones resent with success through
 * removeTrackerCaches. Every method locks on DatabaseManager.class and pairs openDatabase with
 * closeDatabase in a finally block, so database work from different threads runs one call at a
 * time.
 */
package com.zenlalio.sdk.ad.asdkBase.core.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlalio.sdk.ad.asdkBase.common.HjConfig;
import com.zenlalio.sdk.ad.asdkBase.core.db.DatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HjTrackerDao {
	
	public static final String TABLE = "trackers";
	public static final String COLUMN_TRACK_URL = "url";
	/**
	 * Holds the insert time in milliseconds from System.currentTimeMillis, which is compared with
	 * HjConfig.expiration_time to expire rows.
	 */
	public static final String COLUMN_TRACK_TIME = "last_reque_time";

	private DatabaseManager dManager;
	
	public HjTrackerDao() {
		dManager = DatabaseManager.getInstance();
	}
	
	/**
	 * Expired rows are deleted first, then the rest come back as _id to URL; the query orders by
	 * time, but the HashMap does not keep that order. On any exception the stack trace is printed
	 * and the map built so far is returned, which may be empty.
	 */
	public Map<String, String> getTrackerCaches(){
		Map<String, String> caches = new HashMap<>();
		Cursor cursor = null;
		// Example: with an expiration of 3,600,000 ms, a row stored two hours ago is older than
		// now minus one hour, so it is deleted and not returned.
		long minTime = System.currentTimeMillis() - HjConfig.expiration_time;
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase wdb = dManager.openDatabase();
				
				wdb.delete(TABLE, COLUMN_TRACK_TIME+" < ?", 
						new String[]{(System.currentTimeMillis() - HjConfig.expiration_time)+""});
				
				cursor = wdb.query(TABLE, new String[]{"_id", COLUMN_TRACK_URL}, 
						COLUMN_TRACK_TIME+" >= ?", new String[]{minTime+""}, 
						null, null,COLUMN_TRACK_TIME);
				if(cursor.moveToFirst()) {
					caches = new HashMap<>();
					while(!cursor.isAfterLast()) {
						caches.put(cursor.getString(0), cursor.getString(1));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(cursor != null){
					cursor.close();
				}
				dManager.closeDatabase();
			}
		}
		return caches;
	}
	
	/**
	 * All ids are deleted in one transaction; if any delete throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every delete. Null or empty input never opens the
	 * database, so the finally block closes only when wdb was opened.
	 */
	public void removeTrackerCaches(Set<String> sources){
		synchronized (DatabaseManager.class) {
			SQLiteDatabase wdb = null;
			try {
				if(sources != null && !sources.isEmpty()){
					wdb = dManager.openDatabase();
					wdb.beginTransaction();
					for(String _id: sources){
						wdb.delete(TABLE, "_id = ? ", new String[]{_id});
					}
					wdb.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(wdb != null){
					if(wdb.inTransaction()){
						wdb.endTransaction();
					}
					dManager.closeDatabase();
				}
			}
		}
	}
	
	/**
	 * Each URL gets its own row stamped with the current time, and the inserts are committed
	 * together only if none of them throws.
	 */
	public void addTracker(List<String> trackers) {
		synchronized (DatabaseManager.class) {
			SQLiteDatabase wdb = null;
			try {
				if(trackers != null && !trackers.isEmpty()){
					wdb = dManager.openDatabase();
					wdb.beginTransaction();
					for(String track: trackers){
						ContentValues values = new ContentValues();
						values.put(COLUMN_TRACK_URL, track);
						values.put(COLUMN_TRACK_TIME, System.currentTimeMillis());
						wdb.insert(TABLE, null, values);
					}
					wdb.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(wdb != null){
					if(wdb.inTransaction()){
						wdb.endTransaction();
					}
					dManager.closeDatabase();
				}
			}
		}
	}
}
