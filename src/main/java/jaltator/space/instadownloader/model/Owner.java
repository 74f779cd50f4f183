package jaltator.space.instadownloader.model;

/**
 * The post's owner; the service reads no field of it yet.
 */
public class Owner {
}
