/*
 * Defines the table name and column names shared by DBHelper's CREATE TABLE statement and
 * LocalDataSource's queries and value maps, so both use identical strings. PostEntry inherits _ID,
 * the "_id" column, from BaseColumns, and DBHelper makes it the integer primary key.
 */
package jaltator.space.instadownloader.data.source.local;

import android.provider.BaseColumns;

final class PostContract {


    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private PostContract() {
    }


    /* Inner class that defines the table contents */
    static abstract class PostEntry implements BaseColumns {

        /**
         * Renaming this or any column changes only the SQL for new files; an existing file keeps
         * its old schema while DATABASE_VERSION stays unchanged.
         */
        static final String TABLE_NAME = "InstaPostHistory";
        static final String FILE_PATH = "file_path";
        static final String MEDIA_ID = "media_id";

        static final String ORIGINAL_URL = "original_url";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        /**
         * Held as 0 or 1 in an INTEGER column.
         */
        static final String IS_VIDEO = "is_video";
        static final String LOCATION = "location";
        static final String VIDEO_URL = "video_url";

        static final String DATE = "date";
        static final String DISPLAY_SRC = "display_src";
        static final String CAPTION = "caption";
        static final String OWNER_ID = "owner_id";
        static final String PROFILE_PIC_URL = "profile_pic_url";
        static final String USER_NAME = "username";
        static final String FULL_NAME = "full_name";
    }
}
