/*
 * Exercises LocalDataSource through the InstaDataSource interface on a fresh data source per test.
 * One test saves two fully filled posts and checks ids, order, every column and the lookup
 * helpers; another updates and deletes rows; the last drops the table under the open data source
 * to see how failures are reported. The callback records each flag it gets, so a test can check
 * both whether and with what it was called.
 */
package jaltator.space.instadownloader.data.source.local;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jaltator.space.instadownloader.TestData;
import jaltator.space.instadownloader.data.source.InstaDataSource;
import jaltator.space.instadownloader.model.LocalPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDataSourceTest {
    private InstaDataSource dataSource;
    /**
     * Each onSuccess flag is appended here; a save with a null callback must add nothing.
     */
    private final List<Boolean> callbacks = new ArrayList<>();
    private final InstaDataSource.SavePostCallBack callBack = new InstaDataSource.SavePostCallBack() {
        @Override
        public void onSuccess(boolean isLessonScheduled) {
            callbacks.add(isLessonScheduled);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resets the singleton so the ids asserted below start at 1.
        dataSource = TestData.freshDataSource();
    }

    /**
     * Every text field gets a value built from the name, so a mix-up between columns shows up as a
     * wrong suffix.
     */
    private LocalPost post(String name, boolean isVideo) {
        LocalPost post = new LocalPost();
        post.setMedia_id(name + "-media");
        post.setWidth(640);
        post.setHeight(480);
        post.setFile_path("/sdcard/" + name);
        post.setIs_video(isVideo);
        post.setLocation(name + "-location");
        post.setVideo_url(name + "-video");
        post.setDate("1500000000000");
        post.setDisplay_src(name + "-display");
        post.setCaption(name + "-caption");
        post.setOwner_id(name + "-owner");
        post.setProfile_pic_url(name + "-pic");
        post.setUsername(name + "-user");
        post.setFull_name(name + "-full");
        post.setOriginal_url(name + "-url");
        return post;
    }

    @Test
    public void savedRowsReadBackNewestFirstWithEveryColumn() {
        // An empty table counts 0 and its latest row is null rather than an exception.
        assertEquals(0, dataSource.getCountPostObject());
        assertNull(dataSource.getLatestPostObject());
        // savePostObject returns the new row id, 1 then 2 here; the second save passes no
        // callback, so only the first flag is recorded, and it is true.
        assertEquals(1, dataSource.savePostObject(post("photo", false), callBack));
        assertEquals(2, dataSource.savePostObject(post("video", true), null));
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0));

        // getAllPost lists newest first: id 2, the video, then id 1, the photo.
        ArrayList<LocalPost> all = dataSource.getAllPost();
        assertEquals(2, all.size());
        LocalPost video = all.get(0);
        assertEquals(2, video.get_ID());
        assertTrue(video.is_video());
        LocalPost photo = all.get(1);
        assertFalse(photo.is_video());
        assertEquals(1, photo.get_ID());
        assertEquals("photo-media", photo.getMedia_id());
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        assertEquals("/sdcard/photo", photo.getFile_path());
        assertEquals("photo-location", photo.getLocation());
        assertEquals("photo-video", photo.getVideo_url());
        assertEquals("1500000000000", photo.getDate());
        assertEquals("photo-display", photo.getDisplay_src());
        assertEquals("photo-caption", photo.getCaption());
        assertEquals("photo-owner", photo.getOwner_id());
        assertEquals("photo-pic", photo.getProfile_pic_url());
        assertEquals("photo-user", photo.getUsername());
        assertEquals("photo-full", photo.getFull_name());
        assertEquals("photo-url", photo.getOriginal_url());

        assertEquals("photo-caption", dataSource.getPostObjectById(1).getCaption());
        // An unknown id gives null.
        assertNull(dataSource.getPostObjectById(99));
        assertEquals(2, dataSource.getLatestPostObject().get_ID());
        assertEquals(2, dataSource.getCountPostObject());
        // A freshly made database reports schema version 1.
        assertEquals(1, dataSource.getVersionNumber());
    }

    @Test
    public void updateKeepsTheIdAndDeletesRemoveRows() {
        dataSource.savePostObject(post("first", false), null);
        dataSource.savePostObject(post("second", false), null);
        LocalPost first = dataSource.getPostObjectById(1);
        first.setCaption("changed");
        // The update is keyed by the object's _ID and rewrites that row in place, so the count
        // stays at 2.
        dataSource.updatePostObjectById(first);
        assertEquals("changed", dataSource.getPostObjectById(1).getCaption());
        assertEquals(2, dataSource.getCountPostObject());

        // Deleting id 2 leaves id 1 as the latest; deleteAllClipHistory then empties the table and
        // also reports true.
        assertTrue(dataSource.deletePostObjectById(2));
        assertEquals(1, dataSource.getLatestPostObject().get_ID());
        assertTrue(dataSource.deleteAllClipHistory());
        assertEquals(0, dataSource.getCountPostObject());
    }

    @Test
    public void failedSaveSkipsTheCallback() {
        // Touches the data source first so the database file and table exist before a second
        // connection drops the table under it.
        dataSource.getCountPostObject();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("instaPost.db").getPath(), null, 0);
        db.execSQL("DROP TABLE InstaPostHistory");
        db.close();
        // With the table gone the insert fails: the save returns -1 without calling back, the
        // count reads -1, and getAllPost returns an empty list instead of throwing.
        assertEquals(-1, dataSource.savePostObject(post("lost", false), callBack));
        assertTrue(callbacks.isEmpty());
        assertEquals(-1, dataSource.getCountPostObject());
        assertTrue(dataSource.getAllPost().isEmpty());
    }
}
