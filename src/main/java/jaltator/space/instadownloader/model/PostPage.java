/*
 * Gson target for one PostPage entry, wrapping its graphql object.
 */
package jaltator.space.instadownloader.model;

public class PostPage {
    private Graphql graphql;

    public Graphql getGraphql() {
        return graphql;
    }
}
