/*
 * Holds the PostPage list that Gson fills from the shared-data JSON; the downloader reads only its
 * first entry.
 */
package jaltator.space.instadownloader.model;

import java.util.List;

public class EntryData {
    private List<PostPage> PostPage;

    public List<jaltator.space.instadownloader.model.PostPage> getPostPage() {
        return PostPage;
    }

    public void setPostPage(List<jaltator.space.instadownloader.model.PostPage> postPage) {
        PostPage = postPage;
    }
}
