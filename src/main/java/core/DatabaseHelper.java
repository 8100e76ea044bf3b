/*
 * Defines and migrates the app's SQLite schema through the platform's open helper. The constructor
 * fixes the database file name and schema version 3; the framework calls onCreate for a new file
 * and onUpgrade when a stored file has a lower version. Table creation is split into core
 * catalogue, media and user groups so both paths reuse the same statements. Every statement uses
 * IF NOT EXISTS, so running a group twice leaves existing tables and rows alone.
 */
package core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The helper class to handle and manage the data base.<br/>
 * The creation of tables and onUpgradation methods is handled here.<br/>
 */
public class DatabaseHelper extends SQLiteOpenHelper {


	public DatabaseHelper(Context context) {

		// Raising this version number is what makes onUpgrade run on devices holding an older
		// file; null selects the default cursor factory.
		super(context, "inventcare.db", null, 3);

	}

	private void createCoreTables(SQLiteDatabase db) {

		// Ids, prices and flags are all stored as TEXT; pt_category_id, p_type_id and pa_p_id hold
		// parent ids, but no foreign key constraint is declared.
		String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS category(" + "category_id TEXT PRIMARY KEY, category_name TEXT, "
				+ "category_desc TEXT, category_image_name TEXT )";
		String CREATE_PRODUCT_TYPE_TABLE = "CREATE TABLE IF NOT EXISTS product_type(" + "pt_id TEXT PRIMARY KEY, pt_category_id TEXT,"
				+ "pt_name TEXT, pt_desc TEXT, pt_image_name TEXT) ";
		String CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS product(" + "p_id TEXT PRIMARY KEY, p_type_id TEXT,"
				+ "p_name TEXT, p_desc TEXT, p_price TEXT, p_status TEXT, p_active TEXT)";
		String CREATE_PRODUCT_ATTRIBUTE_TABLE = "CREATE TABLE IF NOT EXISTS product_attribute(" + "pa_id TEXT PRIMARY KEY, pa_p_id TEXT, pa_image_name TEXT)";

		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_PRODUCT_TYPE_TABLE);
		db.execSQL(CREATE_PRODUCT_TABLE);
		db.execSQL(CREATE_PRODUCT_ATTRIBUTE_TABLE);

	}

	private void createMediaTables(SQLiteDatabase db) {
		// offline_id is assigned automatically and each new row starts with is_sent 0 unless the
		// insert sets it.
		String CREATE_OFFLINE_FILES = "CREATE TABLE IF NOT EXISTS offline(offline_id INTEGER PRIMARY KEY AUTOINCREMENT, module_type TEXT,"
				+ "LastKnownLatitude TEXT,LastKnownLongitude TEXT, mediafilename TEXT, mediafilepath TEXT, child_id TEXT, parent_id TEXT, request_id TEXT, battery_status TEXT, mobile_no TEXT, trigger_time TEXT, is_sent INTEGER DEFAULT 0)";
		
		String CREATE_CHILD_MEDIA_INFO = "CREATE TABLE IF NOT EXISTS child_media_info(c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_audio_enable INTEGER DEFAULT 0,"
				+ "c_video_enable INTEGER DEFAULT 0)";
		String CREATE_PARENT_MEDIA_INFO = "CREATE TABLE IF NOT EXISTS parent_media_info(p_id INTEGER PRIMARY KEY AUTOINCREMENT, p_audio_enable INTEGER DEFAULT 0,"
				+ "p_video_enable INTEGER DEFAULT 0)";
		String CREATE_TRANS_MEDIA_INFO = "CREATE TABLE IF NOT EXISTS trans_track_media_info(t_id INTEGER PRIMARY KEY AUTOINCREMENT, t_audio_enable INTEGER DEFAULT 0,"
				+ "t_video_enable INTEGER DEFAULT 0)";
		db.execSQL(CREATE_OFFLINE_FILES);
		db.execSQL(CREATE_CHILD_MEDIA_INFO);
		db.execSQL(CREATE_PARENT_MEDIA_INFO);
		db.execSQL(CREATE_TRANS_MEDIA_INFO);
	}

	private void createUserTables(SQLiteDatabase db) {
		String CREATE_USER_INFO_TABLE = "CREATE TABLE IF NOT EXISTS tableUserInfo(" + "userId TEXT,sessionId TEXT)";
		db.execSQL(CREATE_USER_INFO_TABLE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createCoreTables(db);
		createMediaTables(db);
		createUserTables(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("SQLiteHelper", "oldversion====" + oldVersion);
		// Branches on the old version alone: from 1 it adds the media and user tables, from 2 only
		// the user table, so an upgrade from 2 to 3 runs createUserTables and nothing else. Core
		// tables are not created on this path.
		switch (oldVersion) {
		case 1: {
			createMediaTables(db);
			createUserTables(db);
			break;
		}
		case 2: {
			createUserTables(db);
			break;
		}
		case 3:
			break;
		default:
			break;
		}
	}
}
