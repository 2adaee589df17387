/*
 * Wraps one SQLite database holding datatable for the stored records and nametable mapping a mac
 * to a device name. init creates one shared instance and keeps the context. open must run next
 * because it is the only place that assigns db, and every other method forwards to that
 * connection. insertOrUpdate chains insert and updateForTable.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String DB_ACTION = "db_action";

	// 数据库版本
	private static final int DB_VERSION = 1;

	private static final String DB_NAME = "BD001.db";

	private boolean isOpen = false;

	private static Context xContext;

	private static Resources mResources;

	private SQLiteDatabase db;

	private DBOpenHelper dbOpenHelper;

	private static DBAdapter mDBAdapter;

	private DBAdapter() {
		super();
	}

	/**
	 * 初始化
	 * 
	 * @param mContext
	 *            上下文
	 * @return DBAdapter
	 */
	public static DBAdapter init(Context mContext) {
		// Returns the existing instance at once, so a context passed on any later call is not
		// stored.
		if (mDBAdapter != null)
			return mDBAdapter;
		xContext = mContext;
		mResources = xContext.getResources();
		mDBAdapter = new DBAdapter();
		return mDBAdapter;
	}

	/**
	 * OPEN 打开数据库
	 */
	public void open() throws SQLiteException {

		// The first call opens the database; later calls keep that connection.
		if (isOpen)
			return;

		// When the connection is first obtained, the helper runs onCreate or onUpgrade by
		// comparing the file's stored version with DB_VERSION.
		dbOpenHelper = new DBOpenHelper(xContext, DB_NAME, null, DB_VERSION);
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// If no writable connection can be had, a read-only one is tried; an exception from it
			// leaves open with isOpen still false.
			db = dbOpenHelper.getReadableDatabase();
		}
		isOpen = true;
	}

	/**
	 * Leaves the connection open, so a later open call returns at the isOpen check.
	 */
	public void close() {
		// 不关闭数据库
	}

	/**
	 * @param initialValues 插入参数
	 * @return long
	 */
	public long insert(ContentValues initialValues) {
		// Null values give -1, the same result SQLiteDatabase.insert returns on failure; otherwise
		// the new row id is returned.
		if (initialValues == null)
			return -1;

		return db.insert(DataTable.DB_TABLE, null, initialValues);
	}


	/**
	 * @param initialValues 插入参数
	 * @return long
	 */
	public long insert(String table,ContentValues initialValues) {
		if (initialValues == null)
			return -1;

		return db.insert(table, null, initialValues);
	}


	/**
	 * Falls back to an update when the insert returns 0 or -1. For example, inserting an existing
	 * mac into nametable returns -1, then an update matching one row gives true; the result is
	 * false only when the insert fails and the update matches no row.
	 */
	public boolean insertOrUpdate(String table, ContentValues values, String where, String[] whereArgs){
		long k=insert(table, values);
		Log.e("k","k="+k);
		if (k==0 || k==-1){
			int k2= updateForTable(table,values,where,whereArgs);
			Log.e("u","u="+k2);
			if (k2 >=1){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return true;
		}
	}

    public int update(String table,ContentValues values,String conam,String[] cons){
        return updateForTable(table,values,conam,cons);
    }

	/**
	 * @param table
	 * @param where 删除条件
	 * @param condition 删除条件值 为数组
	 * @return long
	 */
	public long deleteOneData(String table, String where, String[] condition) {
		// Returns the count of deleted rows; each ? in where is filled from condition in order.
		return db.delete(table, where, condition);
	}

	public int deletebyID(int id) {
		// The id is bound as text, so deleting id 7 runs with "_id=?" and {"7"}.
		String[] cons = { id + "" };
		return db.delete(DataTable.DB_TABLE, DataTable.ID + "=?", cons);
	}

	/**
	 * 删除一张表
	 * @param TABLE
	 * @return long
	 */
	public long deleteAllData(String TABLE) {
		// A null where clause deletes every row but keeps the table.
		return db.delete(TABLE, null, null);
	}

	/**
	 * @return 查询数据库
	 */
	public Cursor queryAllData() {
		return db.query(DataTable.DB_TABLE, null, null, null, null, null, null);
	}

	/**
	 * @return 查询数据库
	 */
	public Cursor queryAllDataDesc(String tab) {
		return db.query(tab, null, null, null, null, null, null);
	}

	public Cursor queryAllDataDesc() {
		// Sorts by _id descending, so the most recently inserted rows come first.
		return db.query(DataTable.DB_TABLE, null, null, null, null, null, DataTable.ID + " desc");
	}

	public Cursor queryAllData(String table, String whereClause,
							   String[] whereArgs) {
		return db.query(table, null, whereClause, whereArgs, null, null, null);
	}

	public Cursor queryAllData(String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	/**
	 * @param columns 查询列的参数 为数组
	 * @return Cursor
	 */
	public Cursor queryAllData(String[] columns) {
		return db.query(DataTable.DB_TABLE, columns, null, null, null, null,
				null);
	}

	/**
	 * @param table 表名
	 * @param values 更新参数
	 * @return int
	 */
	public int updateForTable(String table,ContentValues values, String where,
                              String[] whereValue) {
		// Returns the number of rows changed; zero makes insertOrUpdate report false.
		return db.update(table, values, where, whereValue);
	}

    private static class DBOpenHelper extends SQLiteOpenHelper {

		/**
		 * mac is the primary key, so a second insert for the same mac fails; insertOrUpdate relies
		 * on that to turn into an update.
		 */
		private static final String NAME_DB_CREATE = "CREATE TABLE "
				+ NameTable.DB_TABLE + " (" + NameTable.Mac + " varchar primary key , "
				+ NameTable.device_name + " varchar " + ");";


		/**
		 * _id autoincrement gives each record a new id, which deletebyID and the descending query
		 * rely on; exposure is stored both as a float and as text.
		 */
		private static final String DATA_DB_CREATE = "CREATE TABLE "
				+ DataTable.DB_TABLE + " (" + DataTable.ID
				+ " integer primary key autoincrement, " + DataTable.dataname
				+ " varchar , " + DataTable.exposure + " float , " + DataTable.str_exposure
				+ " varchar , " + DataTable.interval
				+ " integer , " + DataTable.noise_reduction
				+ " integer , " + DataTable.pos1 + " BLOB , " + DataTable.pos2
				+ " BLOB , " + DataTable.pos3 + " BLOB , "
				+ DataTable.pos4 + " BLOB , " + DataTable.pos5 + " BLOB , "
				+ DataTable.pv1 + " float , " + DataTable.pv2 + " float , "
				+ DataTable.pv3 + " float , " + DataTable.pv4 + " float , "
				+ DataTable.pv5 + " float , " + DataTable.select1
				+ " integer , " + DataTable.select2 + " integer , "
				+ DataTable.select3 + " integer , " + DataTable.select4
				+ " integer , " + DataTable.startp
				+ " integer , " + DataTable.isbgjz
				+ " integer , " + DataTable.time
				+ " integer , " + DataTable.endp
				+ " integer " + ");";


		public DBOpenHelper(Context context, String name,
							SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file has no stored version, so both tables are created together.
			db.execSQL(DATA_DB_CREATE);
			db.execSQL(NAME_DB_CREATE);
		}

		/**
		 * Only the data table is dropped and rebuilt; nametable and its saved names stay.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DataTable.DB_TABLE);
			db.execSQL(DATA_DB_CREATE);
			Log.e("db_action", "Upgrade");
		}
	}

}
