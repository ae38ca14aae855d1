// Stand-in for the content API's com.reveldigital.api.Media (no registry serves it):
// the media file behind a playlist source, as parsed by gson.
package com.reveldigital.api;

public class Media {

    private String name;
    private String tags;
    private String fileUrl;

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
