/*
 * Wraps a single-table SQLite database at schema version 1, whose file name is the caller's name
 * plus a fixed suffix. onCreate and onUpgrade each run one fixed statement. query appends a
 * caller-supplied condition to a fixed SQL prefix and runs it raw. The remaining methods read,
 * insert or update one column, through query or through the platform's insert and update helpers.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabase extends SQLiteOpenHelper
{
	public static final String TABLE_NAME = StringDecoder.decode("", "");

	public SettingsDatabase(Context context, String name) {
		// While the version stays 1, onUpgrade is reached only after this number is raised.
		super(context, name + StringDecoder.decode("", ""), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(StringDecoder.decode("", ""));

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(StringDecoder.decode("", ""));

	}

	public Cursor query(String condition) {
		SQLiteDatabase db = getReadableDatabase();
		// The condition is concatenated without bound arguments, so it must be a complete, valid
		// SQL fragment; the caller owns and must close the returned cursor.
		return db.rawQuery(StringDecoder.decode("", "") + condition, null);
	}

	public String getFirstValue() {
		Cursor c = query(StringDecoder.decode("", ""));
		try {
			// Gives null when there are no rows; if the column is absent, getColumnIndex returns
			// -1, which getString rejects.
			return c.moveToFirst() ? c.getString(c.getColumnIndex(StringDecoder.decode("", ""))) : null;
		} finally {
			// The finally block closes the cursor on both the value path and the null path.
			c.close();
		}
	}

	public boolean insertValue(String value) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(StringDecoder.decode("", ""), value);

		long res = db.insert(TABLE_NAME, null, cv);
		// Closing the helper's database is harmless here, because the next getWritableDatabase or
		// getReadableDatabase call reopens it.
		db.close();
		// SQLiteDatabase.insert returns -1 on failure, so false means no row was added.
		return res != -1;

	}

	public boolean updateValue(String id, String updateValue) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(StringDecoder.decode("", ""), updateValue);

		String whereClause = StringDecoder.decode("", "");
		String[] whereArgs = {id};

		int res = db.update(TABLE_NAME, cv, whereClause, whereArgs);
		// True only when at least one row matched the given id and was changed.
		return res > 0;
	}

}
