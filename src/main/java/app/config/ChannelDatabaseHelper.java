/*
 * Stores favourite live channels in a SQLite database, one row per channel holding the channel id
 * and its Gson-serialized LiveModel. isFavouriteChannel looks up a row by id,
 * updateFavouriteChannel rewrites the JSON of rows with that id, and getFavouriteChannels
 * deserializes every row. onCreate creates the table; onUpgrade drops it and creates it again.
 */
package app.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talroren.liveshai.models.data.LiveModel;

import com.google.gson.Gson;
import app.logging.AppLogger;

import java.util.ArrayList;

public class ChannelDatabaseHelper extends SQLiteOpenHelper {
    


    public ChannelDatabaseHelper(Context context) {
        // Schema version 2: raising it makes SQLiteOpenHelper call onUpgrade, which deletes all
        // saved favourites.
        super(context, "Channels_Database", null, 2);
    }


    /**
     * True when at least one row has this channel's id; several matching rows still give the same
     * answer.
     */
    public boolean isFavouriteChannel(LiveModel item) {
        String selectQuery = "SELECT  * FROM favourite_channels WHERE favourite_channel_id=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(item.getIdLive())});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    public void updateFavouriteChannel(LiveModel channel) {
        try {
            Gson jsonMapper = new Gson();
            String jsonChannel = jsonMapper.toJson(channel);

            ContentValues args = new ContentValues();
            args.put("favourite_channel", jsonChannel);

            String TABLE_CONTACTS = "[favourite_channels]";

            SQLiteDatabase db = this.getReadableDatabase();
            // Changes only rows that already exist with this id and inserts nothing when none
            // match; errors are logged, not thrown.
            db.update(TABLE_CONTACTS, args, "favourite_channel_id=?", new String[]{String.valueOf(channel.getIdLive())});
            db.close();
        } catch (Exception e) {

            AppLogger.logger.log("xmpp: DBHelper: updateFavouriteChannel: error = %s", e.getMessage());
        }

    }

    /**
     * An empty table yields an empty list.
     */
    public ArrayList<LiveModel> getFavouriteChannels() {
        ArrayList<LiveModel> favouriteChannels = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM favourite_channels";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        // looping through all rows and adding to list
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Adding channel to list
                LiveModel shakeCode = new Gson().fromJson(cursor.getString(2),
                                                         LiveModel.class);
                favouriteChannels.add(shakeCode);
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();

        return favouriteChannels;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_CONTACTS_TABLE = "CREATE TABLE favourite_channels"
                + "(id INTEGER PRIMARY KEY,"
                + "favourite_channel_id TEXT,"
                + "favourite_channel TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVesion, int newVersion) {
        // Drops every stored favourite before recreating the same schema; rows are not migrated.
        db.execSQL("DROP TABLE IF EXISTS favourite_channels");


        String CREATE_CONTACTS_TABLE = "CREATE TABLE favourite_channels"
                + "(id INTEGER PRIMARY KEY,"
                + "favourite_channel_id TEXT,"
                + "favourite_channel TEXT" + ")";

        db.execSQL(CREATE_CONTACTS_TABLE);

    }
}
