// Stand-in for the player API's com.reveldigital.playerapi.PlayerApiClient (no registry serves it):
// POSTs affidavits as JSON with retrofit 1.9 to {base}/api/devices/{key}/affidavits with the
// "ApiKey" header. The base URL is the system property reveldigital.player.url (default
// http://localhost:8090).
package com.reveldigital.playerapi;

import com.reveldigital.playerapi.device.AffidavitData;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class PlayerApiClient {

    interface PlayerApi {
        @POST("/api/devices/{key}/affidavits")
        void postAffidavit(@Path("key") String key, @Body AffidavitData data, Callback<Response> callback);
    }

    private final PlayerApi api;

    private PlayerApiClient(final String authKey) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("reveldigital.player.url", "http://localhost:8090"))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("ApiKey", authKey);
                    }
                })
                .build();
        api = adapter.create(PlayerApi.class);
    }

    public void postAffidavit(String registrationKey, AffidavitData data, Callback<Response> callback) {
        api.postAffidavit(registrationKey, data, callback);
    }

    public static class Builder {

        private String authKey;

        public Builder setAuthKey(String authKey) {
            this.authKey = authKey;
            return this;
        }

        public PlayerApiClient build() {
            return new PlayerApiClient(authKey);
        }
    }
}
