package jaltator.space.instadownloader.data.source;

import java.util.ArrayList;

import jaltator.space.instadownloader.model.LocalPost;

/**
 * Storage contract for downloaded posts, keyed by the table's integer row id.
 */
public interface InstaDataSource {
    interface SavePostCallBack {
        void onSuccess(boolean isLessonScheduled);
    }

    /**
     * Returns the new row id; the callback may be null.
     */
    long savePostObject(LocalPost lessonObject, SavePostCallBack callBack);

    ArrayList<LocalPost> getAllPost();

    LocalPost getPostObjectById(int lesson_id);

    void updatePostObjectById(LocalPost lessonObject);

    boolean deletePostObjectById(int lesson_id);

    boolean deleteAllClipHistory();

    int getVersionNumber();

    long getCountPostObject();

    LocalPost getLatestPostObject();
}
