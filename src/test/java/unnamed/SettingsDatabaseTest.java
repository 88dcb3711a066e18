package unnamed;

import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings table's reads. Its SQL is hidden (""), which SQLite does not run, so the query's result on an empty
 * table is handed in as its cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDatabaseTest {

    @Test
    public void anEmptyTableHasNoFirstValue() {
        SettingsDatabase database = new SettingsDatabase(RuntimeEnvironment.getApplication(), "settings") {
            @Override
            public Cursor query(String condition) {
                return new MatrixCursor(new String[]{StringDecoder.decode("", "")});
            }
        };
        assertNull(database.getFirstValue());
    }
}
