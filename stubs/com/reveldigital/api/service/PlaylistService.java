// Stand-in for the content API's com.reveldigital.api.service.PlaylistService (no registry serves it):
// GET {base}/api/playlists with the "ApiKey" header, reply parsed with gson. The base URL is the
// system property reveldigital.api.url (default http://localhost:8090).
package com.reveldigital.api.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.reveldigital.api.Playlist;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class PlaylistService {

    private final String apiKey;

    private PlaylistService(String apiKey) {
        this.apiKey = apiKey;
    }

    public List<Playlist> getPlaylists() throws IOException {
        String base = System.getProperty("reveldigital.api.url", "http://localhost:8090");
        Request request = new Request.Builder()
                .url(base + "/api/playlists")
                .header("ApiKey", apiKey)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Playlists request failed: " + response.code());
        }
        return new Gson().fromJson(response.body().string(), new TypeToken<List<Playlist>>() {
        }.getType());
    }

    public static class Builder {

        private String apiKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public PlaylistService build() {
            return new PlaylistService(apiKey);
        }
    }
}
