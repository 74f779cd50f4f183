/*
 * Stores saved posts in the SQLite table from DBHelper and implements InstaDataSource over it, as
 * one instance shared process-wide. Each data method opens the writable database, runs one
 * statement, closes any cursor and then the database, and repeats the close in a finally block for
 * the exception path. Exceptions are printed rather than thrown, so callers see a default instead:
 * null, an empty or partial list, -1, 0 or true. Rows become LocalPost objects through
 * getPostObject and go back into columns through getContentValues, so the two must list the same
 * columns.
 */
package jaltator.space.instadownloader.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import jaltator.space.instadownloader.data.source.InstaDataSource;
import jaltator.space.instadownloader.data.source.local.PostContract.PostEntry;
import jaltator.space.instadownloader.model.LocalPost;

public class LocalDataSource implements InstaDataSource {
    /**
     * Created lazily by getInstance and then reused; later Context arguments are ignored.
     */
    private static LocalDataSource INSTANCE;
    /**
     * One handle shared by every method of the singleton; it is reopened at the start of a call
     * and closed again before that call returns.
     */
    private SQLiteDatabase db;

    /**
     * Columns read by getAllPost and getPostObjectById; getPostObject fetches each of them by
     * name, so dropping one here makes getColumnIndexOrThrow throw.
     */
    private String[] projection = {PostEntry._ID, PostEntry.FILE_PATH, PostEntry.FULL_NAME, PostEntry.USER_NAME,
            PostEntry.PROFILE_PIC_URL, PostEntry.OWNER_ID, PostEntry.IS_VIDEO, PostEntry.LOCATION, PostEntry.VIDEO_URL, PostEntry.DATE,
            PostEntry.DISPLAY_SRC, PostEntry.CAPTION, PostEntry.MEDIA_ID, PostEntry.WIDTH, PostEntry.HEIGHT, PostEntry.ORIGINAL_URL};
    private DBHelper mDbHelper;

    private LocalDataSource(@NonNull Context context) {
        mDbHelper = new DBHelper(context);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances with two
     * helpers.
     */
    public static synchronized LocalDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LocalDataSource(context);
        }
        return INSTANCE;
    }

    /**
     * Reuses a handle that is still open; otherwise getWritableDatabase opens the file, creating
     * the table on first use.
     */
    private void open() {
        if (db == null || !db.isOpen())
            db = mDbHelper.getWritableDatabase();
    }

    private void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Dereferences db with no null check, so it relies on open() having assigned it.
     */
    private boolean isOpen() {
        return db.isOpen();
    }

    /**
     * On the normal path close() has already run, so this only acts when an exception skipped that
     * call.
     */
    private void closeIfOpen() {
        if (isOpen()) {
            close();
        }
    }

    @Override
    public ArrayList<LocalPost> getAllPost() {
        ArrayList<LocalPost> postList = new ArrayList<>();
        Cursor c = null;
        open();
        try {

            // Newest first: ids 1, 2 and 3 come back as 3, 2, 1.
            c = db.query(PostContract.PostEntry.TABLE_NAME, projection, null, null, null, null, PostContract.PostEntry._ID + " DESC");
            // An empty table leaves the list empty rather than null; an exception mid-loop returns
            // the rows read so far.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    LocalPost postObj = getPostObject(c);
                    postList.add(postObj);
                }
            }
            if (c != null) {
                c.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return postList;
    }

    /**
     * Reads the cursor's current row by column name, so column order in the query does not matter;
     * the caller must have moved the cursor onto a row.
     */
    private LocalPost getPostObject(Cursor c) {
        int _ID = c.getInt(c.getColumnIndexOrThrow(PostEntry._ID));
        String media_id = c.getString(c.getColumnIndexOrThrow(PostEntry.MEDIA_ID));
        int width = c.getInt(c.getColumnIndexOrThrow(PostEntry.WIDTH));
        int height = c.getInt(c.getColumnIndexOrThrow(PostEntry.HEIGHT));
        String file_path = c.getString(c.getColumnIndexOrThrow(PostEntry.FILE_PATH));
        int is_video = c.getInt(c.getColumnIndexOrThrow(PostEntry.IS_VIDEO));
        String location = c.getString(c.getColumnIndexOrThrow(PostEntry.LOCATION));
        String video_url = c.getString(c.getColumnIndexOrThrow(PostEntry.VIDEO_URL));

        String date = c.getString(c.getColumnIndexOrThrow(PostEntry.DATE));
        String display_src = c.getString(c.getColumnIndexOrThrow(PostEntry.DISPLAY_SRC));
        String caption = c.getString(c.getColumnIndexOrThrow(PostEntry.CAPTION));
        String owner_id = c.getString(c.getColumnIndexOrThrow(PostEntry.OWNER_ID));
        String profile_pic_url = c.getString(c.getColumnIndexOrThrow(PostEntry.PROFILE_PIC_URL));
        String username = c.getString(c.getColumnIndexOrThrow(PostEntry.USER_NAME));
        String full_name = c.getString(c.getColumnIndexOrThrow(PostEntry.FULL_NAME));
        String original_url = c.getString(c.getColumnIndexOrThrow(PostEntry.ORIGINAL_URL));

        LocalPost postObj = new LocalPost();
        postObj.setOriginal_url(original_url);
        postObj.set_ID(_ID);
        postObj.setHeight(height);
        postObj.setMedia_id(media_id);
        postObj.setWidth(width);
        postObj.setFile_path(file_path);
        // Only 1 means true; 0 or any other stored value becomes false.
        postObj.setIs_video(is_video == 1);
        postObj.setLocation(location);
        postObj.setVideo_url(video_url);

        postObj.setDate(date);
        postObj.setDisplay_src(display_src);
        postObj.setCaption(caption);
        postObj.setOwner_id(owner_id);
        postObj.setProfile_pic_url(profile_pic_url);
        postObj.setUsername(username);
        postObj.setFull_name(full_name);
        return postObj;
    }

    @Override
    public LocalPost getPostObjectById(int post_id) {
        LocalPost postObj = null;
        Cursor c = null;
        open();
        try {

            // The int is concatenated directly, e.g. id 5 gives the clause "_id=5".
            String selection = PostContract.PostEntry._ID + "=" + post_id;
            c = db.query(PostContract.PostEntry.TABLE_NAME, projection, selection, null, null, null, null);
            // _ID is the primary key, so at most one row matches; with none the method returns
            // null.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                postObj = getPostObject(c);
            }
            if (c != null) {
                c.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return postObj;
    }

    @Override
    public void updatePostObjectById(LocalPost postObject) {

        try {
            ContentValues values = getContentValues(postObject);
            open();
            // Which row to update, based on the id
            String selection = PostContract.PostEntry._ID + "=" + postObject.get_ID();
            db.update(PostContract.PostEntry.TABLE_NAME, values, selection, null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
    }

    /**
     * Leaves _ID out, so an insert lets SQLite pick the id and an update keeps the existing one.
     */
    @NonNull
    private ContentValues getContentValues(LocalPost postObject) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put(PostContract.PostEntry.FILE_PATH, postObject.getFile_path());
        values.put(PostContract.PostEntry.HEIGHT, postObject.getHeight());
        values.put(PostContract.PostEntry.WIDTH, postObject.getWidth());
        values.put(PostContract.PostEntry.MEDIA_ID, postObject.getMedia_id());
        // Stored as 1 or 0 to match the == 1 check in getPostObject.
        values.put(PostContract.PostEntry.IS_VIDEO, postObject.is_video() ? 1 : 0);
        values.put(PostContract.PostEntry.LOCATION, postObject.getLocation());
        values.put(PostContract.PostEntry.VIDEO_URL, postObject.getVideo_url());
        values.put(PostContract.PostEntry.DATE, postObject.getDate());
        values.put(PostContract.PostEntry.DISPLAY_SRC, postObject.getDisplay_src());
        values.put(PostContract.PostEntry.CAPTION, postObject.getCaption());
        values.put(PostContract.PostEntry.OWNER_ID, postObject.getOwner_id());
        values.put(PostContract.PostEntry.PROFILE_PIC_URL, postObject.getProfile_pic_url());
        values.put(PostContract.PostEntry.USER_NAME, postObject.getUsername());
        values.put(PostContract.PostEntry.FULL_NAME, postObject.getFull_name());
        values.put(PostContract.PostEntry.ORIGINAL_URL, postObject.getOriginal_url());

        return values;
    }

    /**
     * Returns true in every case, whether a row was removed, no row matched, or the delete threw.
     */
    @Override
    public boolean deletePostObjectById(int post_id) {
        try {
            open();
            // Which row to delete, based on the id
            String selection = PostContract.PostEntry._ID + "=" + post_id;
            db.delete(PostContract.PostEntry.TABLE_NAME, selection, null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return true;
    }

    @Override
    public boolean deleteAllClipHistory() {
        try {
            open();
            // A null where-clause deletes every row; the table itself remains.
            db.delete(PostContract.PostEntry.TABLE_NAME, null, null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return true;
    }

    /**
     * Reads the schema version SQLiteOpenHelper stored, which is DATABASE_VERSION, 1, after
     * creation. open() sits outside the try, so a failure to open propagates, and 0 is returned
     * only when getVersion itself throws.
     */
    @Override
    public int getVersionNumber() {
        int versionNumber = 0;
        open();
        try {
            versionNumber = db.getVersion();
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return versionNumber;
    }

    @Override
    public long getCountPostObject() {
        // -1 cannot be a real count, so it marks a failed query.
        long count = -1;
        open();
        try {
            count = DatabaseUtils.queryNumEntries(db,
                    PostContract.PostEntry.TABLE_NAME);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return count;
    }

    @Override
    public LocalPost getLatestPostObject() {
        LocalPost postObject = null;
        Cursor c = null;
        try {
            // "_ID" matches the "_id" column because SQLite compares identifiers
            // case-insensitively. On an empty table MAX gives NULL, the comparison matches no row,
            // and the method returns null.
            String selectQuery = "SELECT * FROM " + PostContract.PostEntry.TABLE_NAME + " WHERE _ID = (SELECT MAX(_ID)  FROM " + PostContract.PostEntry.TABLE_NAME + ")";
            open();
            c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                postObject = getPostObject(c);
            }
            if (c != null) {
                c.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        return postObject;
    }

    @Override
    public long savePostObject(LocalPost postObject, SavePostCallBack callBack) {
        // db.insert returns the new rowid, 1 for the first row in an empty table, or -1 on
        // failure; -1 also stays if an exception was thrown.
        long rowInserted = -1;
        try {
            ContentValues values = getContentValues(postObject);
            open();
            rowInserted = db.insert(PostContract.PostEntry.TABLE_NAME, null, values);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIfOpen();
        }
        // The callback fires only on success and always with true; a failed insert never calls it,
        // so only the returned -1 shows the failure.
        if (callBack != null && rowInserted != -1) {
            callBack.onSuccess(true);
        }
        return rowInserted;
    }
}
