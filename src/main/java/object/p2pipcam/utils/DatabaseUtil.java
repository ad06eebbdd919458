/*
 * Wraps one SQLite file with four tables: saved cameras, captured pictures and videos,
 * first-picture paths and alarm records, all tied to a camera by its DID text. open must come
 * before any other call, since every query and write goes through mDb, which open sets. Inserts
 * return the new row id, or -1 on failure. Updates and deletes report whether any row matched.
 * Queries return cursors the caller must close.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 摄像头列表、本地图片和录像、报警记录的数据库
public class DatabaseUtil {
	private static final String DATABASE_NAME = "ipcam.db";
	/**
	 * onCreate runs only when the file does not exist yet. With onUpgrade empty, raising this
	 * number alone leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CAMERA = "cameralist";
	public static final String TABLE_PICVIDEO = "picvideo";
	public static final String TABLE_FIRSTPIC = "firstpic";
	public static final String TABLE_ALARMLOG = "alarmlog";

	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DID = "did";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "pwd";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_TYPE = "type";
	public static final String KEY_CREATETIME = "createtime";

	/**
	 * Stored in picvideo's type column; queryVideoOrPic matches them exactly.
	 */
	public static final String TYPE_PICTURE = "picture";
	public static final String TYPE_VIDEO = "video";

	private final Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Times are stored as text, so ordering by createtime compares strings and follows
			// time order only for fixed-width formats such as yyyy-MM-dd HH:mm:ss.
			db.execSQL("create table " + TABLE_CAMERA + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_NAME + " text, " + KEY_DID
					+ " text, " + KEY_USER + " text, " + KEY_PWD + " text)");
			db.execSQL("create table " + TABLE_PICVIDEO + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID + " text, " + KEY_FILEPATH
					+ " text, " + KEY_TYPE + " text, " + KEY_CREATETIME + " text)");
			db.execSQL("create table " + TABLE_FIRSTPIC + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID + " text, " + KEY_FILEPATH
					+ " text)");
			db.execSQL("create table " + TABLE_ALARMLOG + " (" + KEY_ID
					+ " integer primary key autoincrement, " + KEY_DID + " text, " + KEY_TYPE
					+ " text, " + KEY_CREATETIME + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DatabaseUtil(Context context) {
		mContext = context;
	}

	public DatabaseUtil open() {
		// The helper is kept across calls, so open after close reopens through the same helper.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mContext);
		}
		// Creates or opens the file on disk; this throws if the database cannot be opened.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	private static ContentValues cameraValues(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_DID, did);
		values.put(KEY_USER, user);
		values.put(KEY_PWD, pwd);
		return values;
	}

	public long createCamera(String name, String did, String user, String pwd) {
		return mDb.insert(TABLE_CAMERA, null, cameraValues(name, did, user, pwd));
	}

	/**
	 * oldDid selects the rows, so the DID itself can be changed. Every row with oldDid is
	 * overwritten.
	 */
	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		return mDb.update(TABLE_CAMERA, cameraValues(name, did, user, pwd), KEY_DID + "=?",
				new String[] { oldDid }) > 0;
	}

	/**
	 * Removes every camera row with that DID but leaves its pictures, videos and alarm records in
	 * the other tables.
	 */
	public boolean deleteCamera(String did) {
		return mDb.delete(TABLE_CAMERA, KEY_DID + "=?", new String[] { did }) > 0;
	}

	// 列 1..4 依次为 name, did, user, pwd
	public Cursor fetchAllCameras() {
		// Ordered by _id, so cameras come back in the order they were added.
		return mDb.query(TABLE_CAMERA, new String[] { KEY_ID, KEY_NAME, KEY_DID, KEY_USER,
				KEY_PWD }, null, null, null, null, KEY_ID);
	}

	public long createVideoOrPic(String did, String filePath, String type, String createTime) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filePath);
		values.put(KEY_TYPE, type);
		values.put(KEY_CREATETIME, createTime);
		return mDb.insert(TABLE_PICVIDEO, null, values);
	}

	public Cursor queryAllPicture(String did) {
		return queryVideoOrPic(did, TYPE_PICTURE);
	}

	public Cursor queryAllVideo(String did) {
		return queryVideoOrPic(did, TYPE_VIDEO);
	}

	// 新的在前
	private Cursor queryVideoOrPic(String did, String type) {
		// Rows with equal createtime come back with the later-inserted one first.
		return mDb.query(TABLE_PICVIDEO, new String[] { KEY_ID, KEY_DID, KEY_FILEPATH, KEY_TYPE,
				KEY_CREATETIME }, KEY_DID + "=? and " + KEY_TYPE + "=?", new String[] { did, type },
				null, null, KEY_CREATETIME + " desc, " + KEY_ID + " desc");
	}

	public Cursor queryFirstpic(String did) {
		return mDb.query(TABLE_FIRSTPIC, new String[] { KEY_ID, KEY_DID, KEY_FILEPATH },
				KEY_DID + "=?", new String[] { did }, null, null, null);
	}

	/**
	 * Inserts without looking for an existing row for the DID, so queryFirstpic can return several
	 * rows.
	 */
	public long addFirstpic(String did, String filePath) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_FILEPATH, filePath);
		return mDb.insert(TABLE_FIRSTPIC, null, values);
	}

	public long insertAlarmLog(String did, String type, String createTime) {
		ContentValues values = new ContentValues();
		values.put(KEY_DID, did);
		values.put(KEY_TYPE, type);
		values.put(KEY_CREATETIME, createTime);
		return mDb.insert(TABLE_ALARMLOG, null, values);
	}

	// 新的在前
	public Cursor queryAllAlarmLog(String did) {
		return mDb.query(TABLE_ALARMLOG, new String[] { KEY_ID, KEY_DID, KEY_TYPE,
				KEY_CREATETIME }, KEY_DID + "=?", new String[] { did }, null, null,
				KEY_CREATETIME + " desc, " + KEY_ID + " desc");
	}
}
