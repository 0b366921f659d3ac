/*
 * Opens the app's SQLite database at schema version 4 and builds its tables the first time the
 * file is created. onCreate sets the static databaseIsNew flag and then runs createTables.
 * insertMatrices adds matrix rows in bulk through one compiled statement inside a single
 * transaction. The matrixs table it fills is the one that createTables defines.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set to true by onCreate when SQLiteOpenHelper creates a new database file. Callers can read
	 * it to tell a fresh install from an existing one.
	 */
	public static boolean databaseIsNew = false;
	int count = 0;
	String hint = "";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, 4);
		this.context = context;
	}

	Context context;

	/**
	 * Each item needs at least 7 entries, and entries 0, 2, 3 and 6 must parse as longs. The
	 * columns are filled as follows: matrixType=[0], siteMode=[1], m=[2], n=[3], zjbj="[4]_[5]",
	 * matrixName="[2]_[3]_[4]_[5]", count=[6], xhList="". For example,
	 * {"1","A","6","10","5","4","20"} gives n=10, m=6, zjbj "5_4", matrixName "6_10_5_4" and count
	 * 20. Returns how many inserts did not report -1.
	 */
	public int insertMatrices(ArrayList<String[]> items) {
		int result = 0;
		SQLiteDatabase sd = getWritableDatabase();
		SQLiteStatement statement = sd
				.compileStatement("INSERT INTO matrixs (matrixType,siteMode, n,zjbj,m,matrixName,count,xhList) VALUES (?,?,?,?,?,?,?,?)");
		// If a parse or bind throws, setTransactionSuccessful is skipped, so endTransaction rolls
		// back every row of the batch.
		sd.beginTransaction();
		try {
			for (String[] matrix : items) {
				// Clears the previous item's values so that no parameter carries over.
				statement.clearBindings();
				statement.bindLong(1, Long.parseLong(matrix[0]));
				statement.bindString(2, matrix[1]);
				statement.bindLong(3, Long.parseLong(matrix[3]));
				statement.bindString(4, matrix[4] + "_" + matrix[5]);
				statement.bindLong(5, Long.parseLong(matrix[2]));
				statement.bindString(6, matrix[2] + "_" + matrix[3] + "_"
						+ matrix[4] + "_" + matrix[5]);
				statement.bindLong(7, Long.parseLong(matrix[6]));
				statement.bindString(8, "");
				if (statement.executeInsert() != -1)
					result++;
			}
			sd.setTransactionSuccessful();
		} finally {
			sd.endTransaction();
			statement.close();
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		databaseIsNew = true;
		createTables(db);
	}

	/**
	 * Uses plain CREATE TABLE with no IF NOT EXISTS, so calling this on a database that already
	 * has these tables throws.
	 */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ConfigInfo("
				+ "_id INTEGER  PRIMARY KEY AUTOINCREMENT UNIQUE,"
				+ "name VARCHAR (50)  NOT NULL," // 配置名称
				+ "n INT NOT NULL,"
				+ "zjbj VARCHAR (20)  NOT NULL,"
				+ "maxNum  INT NOT NULL,"
				+ "numInfo    VARCHAR (200) NOT NULL,"// 号码相关参数
				+ "coreInfo   VARCHAR (100) NOT NULL,"
				+ "filterInfo VARCHAR (500) NOT NULL,"
				+ "addDate TIME NOT NULL" + ")");

		db.execSQL("create table filters(_id integer primary key autoincrement,"
				+ "n int," + "maxNum int," + "filter text" + ")");

		db.execSQL("create table matrixs(_id integer primary key autoincrement,"
				+ "matrixType int,"// 矩阵类型
				+ "siteMode text,"// 定位
				+ " n int," + "zjbj text," + "m int,"
				+ "matrixName text," + "count int," + "xhList text" + ")");

		// Past draws' red balls ("01,05,…"), read by the history rule; nothing fills them yet.
		db.execSQL("create table wininfo_ssq(_id integer primary key autoincrement," + "redballs text" + ")");
		db.execSQL("create table wininfo_dlt(_id integer primary key autoincrement," + "redballs text" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
