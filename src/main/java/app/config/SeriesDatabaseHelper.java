/*
 * Manages a SQLite database with favourite and history tables for series, each row holding an id
 * and a serialized item; isFavouriteSeries checks whether a series id is in the favourite table.
 */
package app.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talroren.liveshai.models.data.SeriesModel;

public class SeriesDatabaseHelper extends SQLiteOpenHelper {


    public SeriesDatabaseHelper(Context context) {
        super(context, "Series_Database", null, 2);
    }


    public boolean isFavouriteSeries(SeriesModel item) {
        String selectQuery = "SELECT favourite_id FROM favourite WHERE favourite_id= ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a string parameter, matching the TEXT column favourite_id.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(item.getId())});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_CONTACTS_TABLE = "CREATE TABLE favourite"
                + "(id INTEGER PRIMARY KEY,"
                + "favourite_id TEXT,"
                + "favourite_item TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);

        CREATE_CONTACTS_TABLE = "CREATE TABLE history"
                + "(id INTEGER PRIMARY KEY,"
                + "history_id TEXT,"
                + "history_item TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVesion, int newVersion) {
        // Any version change drops both tables, losing all favourites and history, and onCreate
        // then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS favourite");
        db.execSQL("DROP TABLE IF EXISTS history");
        onCreate(db);

    }
}
