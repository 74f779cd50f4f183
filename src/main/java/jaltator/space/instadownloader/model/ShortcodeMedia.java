/*
 * Gson model of one post's media: its shortcode, owner, display image URL, video flag and, for
 * multi-item posts, the sidecar children. Gson matches fields to JSON keys by name, so renaming a
 * field stops Gson from filling it.
 */
package jaltator.space.instadownloader.model;

public class ShortcodeMedia {
    private boolean is_video;
    private String shortcode;
    private Owner owner;
    private String display_url;

    public EdgeSidecarChildren getEdge_sidecar_to_children() {
        return edge_sidecar_to_children;
    }

    public void setEdge_sidecar_to_children(EdgeSidecarChildren edge_sidecar_to_children) {
        this.edge_sidecar_to_children = edge_sidecar_to_children;
    }

    /**
     * This is null for single-media posts, and the downloader then falls back to the page's meta
     * tags.
     */
    private EdgeSidecarChildren edge_sidecar_to_children;

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getDisplay_url() {
        return display_url;
    }

    public void setDisplay_url(String display_url) {
        this.display_url = display_url;
    }

    public boolean is_video() {
        return is_video;
    }

    public void setIs_video(boolean is_video) {
        this.is_video = is_video;
    }
}
