package jaltator.space.instadownloader.model;

/**
 * Root of the page's window._sharedData JSON; Gson fills the fields by their names.
 */
public class Post {
    private EntryData entry_data;

    public EntryData getEntry_data() {
        return entry_data;
    }
}
