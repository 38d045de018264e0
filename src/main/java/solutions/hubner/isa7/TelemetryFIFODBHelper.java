/*
 * Opens the ISA7FIFO.DB database with one table of autoincrement ids and telemetry strings, used
 * as a queue. Callers pass in their own SQLiteDatabase to every helper method. Rows are added with
 * addInfo, read oldest first through getInfo, and removed one by one by id or all at once.
 * onUpgrade does nothing at version 1.
 */
package solutions.hubner.isa7;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TelemetryFIFODBHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ISA7FIFO.DB";
    private static final String TAG = TelemetryFIFODBHelper.class.getSimpleName();

    public TelemetryFIFODBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e(TAG + " DATABASE OPERATIONS", "Database created or opened");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids are never reused, so ordering by id keeps insertion order even after
        // deletes.
        db.execSQL("create table " + TelemetryFIFO.tablesettings.table_name + " (id integer primary key autoincrement, "
                + TelemetryFIFO.tablesettings.telemetry + " varchar(100))");
        Log.e(TAG + " DATABASE OPERATIONS", "Table FIFO created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

    public void addInfo(String data, SQLiteDatabase db){
        ContentValues values = new ContentValues() ;
        values.put(TelemetryFIFO.tablesettings.telemetry, data);
        db.insert(TelemetryFIFO.tablesettings.table_name, null, values);
        Log.e(TAG + " DATABASE OPERATIONS", "Value inserted in ISA7FIFO.DB: "+data);
    }

    public void deleteInfo(int index, SQLiteDatabase db) {
        // The id is joined directly into the where clause. A missing id deletes nothing.
        db.delete(TelemetryFIFO.tablesettings.table_name, "id="+index, null);
        Log.e(TAG + " DATABASE OPERATIONS", "Value deleted from ISA7FIFO.DB: "+index);
    }

    public Cursor getInfo(SQLiteDatabase db){
        // Sorting by id ascending returns the oldest entry first. The caller owns the cursor and
        // must close it.
        return db.query(TelemetryFIFO.tablesettings.table_name, new String[]{"id", TelemetryFIFO.tablesettings.telemetry}, null, null, null, null, "id" ) ;
    }

    public void clearTable(SQLiteDatabase db) {
        // A where clause of "1" matches every row. The autoincrement counter is not reset, so
        // later ids keep growing.
        db.delete(TelemetryFIFO.tablesettings.table_name, "1", null);
        Log.e(TAG + " DATABASE OPERATIONS", "Table cleared");
    }

}
