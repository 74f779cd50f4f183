package jaltator.space.instadownloader.model;

import java.util.List;

/**
 * The children of a multi-media post; Gson maps the JSON onto these fields by their names.
 */
public class EdgeSidecarChildren {
    private List<Edges> edges;

    public List<Edges> getEdges() {
        return edges;
    }

    public static class Edges {
        private GraphicNode node;

        public GraphicNode getNode() {
            return node;
        }
    }

    public static class GraphicNode {
        private boolean is_video;
        private String video_url;
        private String display_url;

        public boolean is_video() {
            return is_video;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getDisplay_url() {
            return display_url;
        }
    }
}
