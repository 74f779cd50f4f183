/*
 * Test helpers: freshDataSource clears the LocalDataSource singleton through reflection so the
 * next getInstance builds a new one for the Robolectric application, and save fills the few fields
 * a test needs, stores the post and copies the returned row id into it.
 */
package jaltator.space.instadownloader;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import jaltator.space.instadownloader.data.source.local.LocalDataSource;
import jaltator.space.instadownloader.model.LocalPost;

/**
 * Gives each test a fresh database and puts rows into it as the service does.
 */
public class TestData {

    public static LocalDataSource freshDataSource() throws Exception {
        Field instance = LocalDataSource.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The null target is for a static field; clearing it keeps an instance built in an earlier
        // test from being reused.
        instance.set(null, null);
        return LocalDataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    public static LocalPost save(String filePath, boolean isVideo, String caption) {
        LocalPost post = new LocalPost();
        post.setFile_path(filePath);
        post.setIs_video(isVideo);
        post.setCaption(caption);
        post.setMedia_id("media-" + filePath);
        // Media id and link come from the path, so posts saved with different paths never share
        // them.
        post.setOriginal_url("https://www.instagram.com/p/" + filePath + "/");
        // A failed save returns -1, as the data source test shows, and that value lands in _ID.
        post.set_ID((int) LocalDataSource.getInstance(RuntimeEnvironment.getApplication()).savePostObject(post, null));
        return post;
    }
}
