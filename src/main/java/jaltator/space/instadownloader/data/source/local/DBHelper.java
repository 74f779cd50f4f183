/*
 * Creates the SQLite database file that holds saved posts, with one table whose column names come
 * from PostContract.PostEntry. SQLiteOpenHelper opens the file when LocalDataSource first asks for
 * a writable database, and runs onCreate only when the file does not exist yet. Booleans are kept
 * in INTEGER columns and the date in a TEXT column.
 */
package jaltator.space.instadownloader.data.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper class contains query related to creating and updating database
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String BOOLEAN_TYPE = " BOOLEAN";

    private static final String COMMA_SEP = ",";

    private static final String DATABASE_NAME = "instaPost.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for a file created at a lower number;
     * onCreate does not run again for an existing file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String INTEGER_TYPE = " INTEGER";

    private static final String TEXT_TYPE = " TEXT";

    private static final String TIMESTAMP_TYPE = " TIMESTAMP";

    /**
     * _ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so an insert that
     * leaves it out gets the next id assigned. IS_VIDEO is INTEGER because LocalDataSource writes
     * 1 or 0 and reads 1 back as true.
     */
    private static final String SQL_CREATE_INSTA_HISTORY_ENTRIES =
            "CREATE TABLE " + PostContract.PostEntry.TABLE_NAME + " (" +
                    PostContract.PostEntry._ID + INTEGER_TYPE + " PRIMARY KEY " + COMMA_SEP +
                    PostContract.PostEntry.ORIGINAL_URL + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.MEDIA_ID + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.WIDTH + INTEGER_TYPE + COMMA_SEP +
                    PostContract.PostEntry.HEIGHT + INTEGER_TYPE + COMMA_SEP +
                    PostContract.PostEntry.FILE_PATH + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.IS_VIDEO + INTEGER_TYPE + COMMA_SEP +
                    PostContract.PostEntry.LOCATION + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.DATE + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.VIDEO_URL + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.DISPLAY_SRC + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.CAPTION + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.OWNER_ID + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.PROFILE_PIC_URL + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.USER_NAME + TEXT_TYPE + COMMA_SEP +
                    PostContract.PostEntry.FULL_NAME + TEXT_TYPE + " )";

    public DBHelper(Context context) {
        // No database is opened here; opening is deferred until getWritableDatabase is first
        // called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, on the first open of a missing file; afterwards the table already exists.
        db.execSQL(SQL_CREATE_INSTA_HISTORY_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not required as at version 1
    }
}
