/*
 * Stores favourites in one SQLite table whose text columns follow COLUMNS, so table creation,
 * insert and read all depend on that one array's order. Each write or read opens the helper's
 * database on demand, and reads are sorted by the autoincrement id, newest first. Adding the same
 * channel twice gives two rows, and RemoveFav deletes every row with that channel_id.
 */
package ir.velnotec.mytv.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.velnotec.mytv.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels, one row each with the Channel fields in constructor order.
 */
public class DatabaseHandlerFavorite extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorite.db";
    private static final String TABLE_NAME = "favorite";
    /**
     * This order must match both the values array in AddtoFavorite and the Channel constructor,
     * because query reads columns by index 0 to 15.
     */
    private static final String[] COLUMNS = {"category_name", "channel_id", "channel_name",
            "channel_image", "channel_url", "channel_description", "is_gl", "gl_name", "origin",
            "is_vpn", "is_IRIB", "wplayer", "agent", "is_epg", "epg_url", "epg_date"};

    public DatabaseHandlerFavorite(Context context) {
        // Version 1. onCreate runs only when the database file doesn't exist yet, so an installed
        // table keeps the columns it was created with.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Joining with " TEXT, " and appending " TEXT" makes every column TEXT, for example
        // "category_name TEXT, channel_id TEXT, ...".
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void AddtoFavorite(Channel channel) {
        String[] values = {channel.category_name, channel.channel_id, channel.channel_name,
                channel.channel_image, channel.channel_url, channel.channel_description,
                channel.is_gl, channel.gl_name, channel.origin, channel.is_vpn, channel.is_IRIB,
                channel.wplayer, channel.agent, channel.is_epg, channel.epg_url, channel.epg_date};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // A null field is stored as SQL NULL and comes back as null, not as the Channel
            // default.
            row.put(COLUMNS[i], values[i]);
        }
        getWritableDatabase().insert(TABLE_NAME, null, row);
    }

    public void RemoveFav(Channel channel) {
        getWritableDatabase().delete(TABLE_NAME, "channel_id = ?", new String[]{channel.channel_id});
    }

    public List<Channel> getFavRow(String channelId) {
        return query("channel_id = ?", new String[]{channelId});
    }

    public List<Channel> getAllData() {
        return query(null, null);
    }

    private List<Channel> query(String selection, String[] args) {
        List<Channel> channels = new ArrayList<>();
        // try-with-resources closes the cursor, and "id DESC" lists the most recently added first.
        try (Cursor c = getReadableDatabase().query(TABLE_NAME, COLUMNS, selection, args, null, null, "id DESC")) {
            while (c.moveToNext()) {
                channels.add(new Channel(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10), c.getString(11), c.getString(12),
                        c.getString(13), c.getString(14), c.getString(15)));
            }
        }
        return channels;
    }
}
