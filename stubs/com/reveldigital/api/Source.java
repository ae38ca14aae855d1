// Stand-in for the content API's com.reveldigital.api.Source (no registry serves it):
// one item of a playlist (type Image, Video, YouTube or WebPage) as parsed by gson.
package com.reveldigital.api;

public class Source {

    private String id;
    private String type;
    private String value;
    private Media media;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Media getMedia() {
        return media;
    }
}
