/*
 * Plays the video whose URL comes in the launching Intent in a full-screen layout set to autoplay,
 * and closes the activity when the video ends or setup throws. When the Intent also carries a
 * video id and registration key, it first posts an affidavit that the video was played,
 * authenticated with an API key from the manifest's meta-data. onCreate stores the URL in
 * videoUrl, finds the player, then calls playVideo, which wires the listeners and sets the source.
 */
package za.co.bravobex.adhawk.viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.reveldigital.playerapi.PlayerApiClient;
import com.reveldigital.playerapi.device.Affidavit;
import com.reveldigital.playerapi.device.AffidavitData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.MainActivity;

import static za.co.bravobex.adhawk.utils.Globals.EXTRA_VIDEO_ID;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_VIDEO_REG_KEY;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_VIDEO_RESOURCE;

public class VideoViewer extends Activity {

    private final static String LOG_TAG = VideoViewer.class.getSimpleName();

    private FullscreenVideoLayout player;
    private ProgressDialog progressDialog;
    /**
     * Written by onCreate and read by playVideo; it stays null when the Intent has no extras.
     */
    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);

        // get the stream url from the intent
        Bundle videoIntentBundle = getIntent().getExtras();

        if (videoIntentBundle != null) {

            if (MainActivity.LOG_ENABLED)
                Log.i(LOG_TAG, "video url received" +
                        videoIntentBundle.getString(EXTRA_VIDEO_RESOURCE));

            videoUrl = videoIntentBundle.getString(EXTRA_VIDEO_RESOURCE);
            final String videoId = videoIntentBundle.getString(EXTRA_VIDEO_ID);
            final String videoRegKey = videoIntentBundle.getString(EXTRA_VIDEO_REG_KEY);

            // check if we should send affidavit
            if (videoId != null && videoRegKey != null) {
                // videoId must be a decimal integer string. The affidavit is posted before
                // playback starts, whether or not the video then plays.
                sendAffidavit(Integer.parseInt(videoId), videoRegKey);
            }

        } else {
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, "no video url received");
            // finish() only asks for the activity to close; onCreate goes on below and still sets
            // up the player.
            finish();
        }

        // create fullscreen video player
        player = (FullscreenVideoLayout) findViewById(R.id.video_player);
        // Autoplay is set here, before playVideo supplies the source.
        player.setShouldAutoplay(true);

        // playVideo uses player, so it must come after findViewById.
        playVideo();
    }


    /**
     * Any exception thrown while wiring the player or setting its source closes the activity.
     */
    @SuppressWarnings("deprecation")
    private void playVideo() {

        try {
            // use a translucent pixel format for the video surface
            getWindow().setFormat(PixelFormat.TRANSLUCENT);

            // Create the video controller
            MediaController vidControl = new MediaController(this);
            // anchor the video controller to the player
            vidControl.setAnchorView(player);

            // close the viewer when the video completes
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (MainActivity.LOG_ENABLED)
                        Log.i(LOG_TAG, "video complete");

                    // Ending the activity at completion returns the user to whatever launched the
                    // viewer.
                    finish();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // not handled here
                    return false;
                }
            });

            // set the video source
            player.setVideoPath(videoUrl);
        } catch (Exception e) {
            // log the error and exit
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, "unable to play video");

            finish();
        }
    }

    /**
     * Builds one affidavit for videoId stamped with the current time, reads the API key from the
     * manifest's meta-data and posts it asynchronously. The callbacks only log, and a failed
     * package lookup sends nothing.
     */
    private void sendAffidavit(final int videoId, String regKey) {
        // send an Affidavit that the content was played

        // create the affidavit list
        AffidavitData affData = new AffidavitData();
        List<Affidavit> affList = new ArrayList<>();
        Affidavit affidavit = new Affidavit().setFileId(videoId).setTimestamp(new Date());
        affList.add(affidavit);
        affData.affidavits = affList;
        affData.registrationKey = regKey;


        // get the api key from the manifest
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, e);
            return;
        }

        // The API key must be declared in the manifest as meta-data under this name.
        Bundle manifestMetaData = applicationInfo.metaData;
        PlayerApiClient playerApiClient = new PlayerApiClient.Builder()
                .setAuthKey(manifestMetaData.getString("com.reveldigital.adhawk.API_KEY"))
                .build();

        // regKey goes both as the call's argument and inside affData.
        playerApiClient.postAffidavit(regKey, affData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (MainActivity.LOG_ENABLED)
                    Log.i(LOG_TAG, "image affidavit sent id=" + videoId );
            }

            @Override
            public void failure(RetrofitError error) {
                if (MainActivity.LOG_ENABLED)
                    Log.w(LOG_TAG, "image affidavit io error id=" + videoId);
            }
        });
    }

}
