/*
 * Declares the storage operations for saved posts: insert with an optional callback, lookups by
 * id, the latest row or all rows, update, single and bulk delete, row count and schema version.
 */
package jaltator.space.instadownloader.data.source;

import java.util.ArrayList;

import jaltator.space.instadownloader.model.LocalPost;

public interface InstaDataSource {
    /**
     * Lets a caller learn that an insert succeeded without checking the returned row id.
     */
    interface SavePostCallBack {
        void onSuccess(boolean isSaved);
    }

    long savePostObject(LocalPost postObject, SavePostCallBack callBack);

    ArrayList<LocalPost> getAllPost();

    LocalPost getPostObjectById(int post_id);

    void updatePostObjectById(LocalPost postObject);

    boolean deletePostObjectById(int post_id);

    boolean deleteAllClipHistory();

    int getVersionNumber();

    long getCountPostObject();

    LocalPost getLatestPostObject();
}
