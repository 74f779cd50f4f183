/*
 * Gson model that holds only the has_next_page pagination flag.
 */
package jaltator.space.instadownloader.model;

public class PageInfo {
    boolean has_next_page;
}
