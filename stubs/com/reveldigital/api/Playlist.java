// Stand-in for the content API's com.reveldigital.api.Playlist (no registry serves it):
// one playlist as parsed by gson from the playlists JSON.
package com.reveldigital.api;

import java.util.List;

public class Playlist {

    private String id;
    private String name;
    private String groupName;
    private List<Source> sources;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Source> getSources() {
        return sources;
    }
}
