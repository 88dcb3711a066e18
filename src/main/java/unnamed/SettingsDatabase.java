package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabase extends SQLiteOpenHelper
{
	public static final String TABLE_NAME = Zl.a("", "");

	public SettingsDatabase(Context context, String name) {
		super(context, name + Zl.a("", ""), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlQuery = Zl.a("", "");
		db.execSQL(sqlQuery);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(Zl.a("", ""));

	}

	public Cursor query(String condition) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(Zl.a("", "") + condition, null);
	}

	public String getFirstValue() {
		Cursor c = query(Zl.a("", ""));
		c.moveToFirst();
		return c.getString(c.getColumnIndex(Zl.a("", "")));
	}

	public boolean insertValue(String value) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(Zl.a("", ""), value);

		long res = db.insert(TABLE_NAME, null, cv);
		db.close();
		return res != -1;

	}

	public boolean updateValue(String id, String updateValue) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(Zl.a("", ""), updateValue);

		String whereClause = Zl.a("", "");
		String[] whereArgs = {id};

		int res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
		return res > 0;
	}

}
