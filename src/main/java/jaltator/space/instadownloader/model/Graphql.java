/*
 * Holds the shortcode_media object that Gson reads from a post page.
 */
package jaltator.space.instadownloader.model;

public class Graphql {
    private ShortcodeMedia shortcode_media;

    public ShortcodeMedia getShortcode_media() {
        return shortcode_media;
    }
}
