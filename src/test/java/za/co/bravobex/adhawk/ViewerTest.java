/*
 * Checks what a tap on a beacon page starts, and what the image, video and YouTube viewers then do
 * against the mock server, the database and the mail client. Fixtures come from
 * ViewBeaconActivityTest's static helpers; tap returns the launched intent, and Robolectric builds
 * the viewer from it. Mail is read from the mail buffer, which captures standard output where the
 * mail client prints each message. restore puts System.out back after every test so the
 * redirection does not carry into the next one.
 */
package za.co.bravobex.adhawk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.simpleemail.model.SendEmailResult;
import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import okio.Buffer;
import za.co.bravobex.adhawk.activity.ViewBeaconActivity;
import za.co.bravobex.adhawk.utils.SesEmail;
import za.co.bravobex.adhawk.viewer.ImageViewer;
import za.co.bravobex.adhawk.viewer.VideoViewer;
import za.co.bravobex.adhawk.viewer.YouTubeViewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static za.co.bravobex.adhawk.ViewBeaconActivityTest.*;

public class ViewerTest extends AppTestBase {

    private final PrintStream stdout = System.out;
    /**
     * Collects every message printed during one test, so later checks also see mail from earlier
     * viewers.
     */
    private final ByteArrayOutputStream mail = new ByteArrayOutputStream();

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** A tap on the image of the beacon screen's page. */
    static Intent tap(ViewBeaconActivity a, int i) {
        ViewPager p = page(a, i);
        ((Fragment) p.getAdapter().instantiateItem(p, i)).getView().findViewById(R.id.img_card_image).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** ImageViewer opened from a beacon page showing a served image. */
    ImageViewer image(String id, String body) {
        // Output is redirected before anything runs so mail sent as the viewer opens is caught. A
        // 4x4 PNG is served at /media/<id>, a coupon is put on beacon b<id>, and page 0 of that
        // beacon is tapped to get the ImageViewer's intent.
        System.setOut(new PrintStream(mail, true));
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Buffer png = new Buffer();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        replies.put("/media/" + id, new MockResponse().setBody(png));
        startMain(new Intent());
        coupon("b" + id, id, "Half", body);
        return Robolectric.buildActivity(ImageViewer.class, tap(open("b" + id, false, null), 0)).setup().get();
    }

    static Object field(FullscreenVideoView p, String name) throws Exception {
        // Reads a private FullscreenVideoView field by reflection; the video test takes the
        // MediaPlayer and SurfaceView this way.
        Field f = FullscreenVideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(p);
    }

    static void profile(String email, String phone) {
        // commit writes synchronously, so the profile is stored before a viewer reads it; day 14,
        // month 3, year 1990 is mailed as 3/14/1990.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("email", email).putString("phone", phone).putString("username", "Sam")
                .putString("gender", "Female").putInt("birthday", 14).putInt("birthmonth", 3).putInt("birthyear", 1990).commit();
    }

    @Test
    public void slideTapsOpenViewerByTypeAndFetchesWebAndYouTubeTitles() throws Exception {
        serve("/oembed", "{\"title\":\"Cat video\"}");
        serve("/page", "<html><head><title>Local page</title></head></html>");
        String page = RuntimeEnvironment.getApplication().getString(R.string.rewards_api_url) + "/page";
        // Types 0 to 3 are image, video, YouTube and web, in page order; the image coupon's row id
        // is kept for the media_id check.
        int id = coupon("b7", "71", "Pic", "Deal #coupon:shop@example.com#").getId();
        coupon("b7", "72", "Clip", "", 1, media("72.mp4"));
        coupon("b7", "73", "Tube", "", 2, "yt73");
        coupon("b7", "74", "Web", "", 3, page);
        ViewBeaconActivity a = open("b7", false, null);

        Intent i = tap(a, 0);
        assertEquals(ImageViewer.class.getName(), i.getComponent().getClassName());
        // redeemed is read with default true, so false shows the extra was set; is_coupon follows
        // from the #coupon# tag.
        assertEquals(media("71") + "|Pic|Deal #coupon:shop@example.com#|71|REG71|true|false|" + id,
                i.getStringExtra("image") + "|" + i.getStringExtra("name") + "|" + i.getStringExtra("body") + "|"
                        + i.getStringExtra("image_id") + "|" + i.getStringExtra("reg_key") + "|"
                        + i.getBooleanExtra("is_coupon", false) + "|" + i.getBooleanExtra("redeemed", true) + "|"
                        + i.getIntExtra("media_id", 0));
        i = tap(a, 1);
        assertEquals(VideoViewer.class.getName(), i.getComponent().getClassName());
        assertEquals(media("72.mp4") + "|72|REG72",
                i.getStringExtra("video") + "|" + i.getStringExtra("video_id") + "|" + i.getStringExtra("reg_key"));
        i = tap(a, 2);
        assertEquals(YouTubeViewer.class.getName(), i.getComponent().getClassName());
        assertEquals("yt73", i.getStringExtra("youtube_id"));
        // The YouTube page's title is replaced by the oembed reply's title once it arrives, and
        // the oembed request carries the encoded watch URL.
        waitFor(() -> text(a, R.id.media_title).equals("Cat video"));
        assertTrue(request("/oembed").getPath().contains(Uri.encode("https://www.youtube.com/watch?v=yt73")));
        i = tap(a, 3);
        // Web media opens outside the app with ACTION_VIEW on its URL; the card title becomes the
        // served page's title element.
        assertEquals(Intent.ACTION_VIEW + page, i.getAction() + i.getDataString());
        waitFor(() -> text(a, R.id.media_title).equals("Local page"));
    }

    @Test
    public void imageViewerPostsAffidavitAndRedeemsCouponMailingOwnerWithProfile() throws Exception {
        profile("me@example.com", "0821234567");
        ImageViewer v = image("81", "Half price #coupon:shop@example.com#");
        // Opening the viewer posts an affidavit under the REG81 registration key with the ApiKey
        // header and fileId 81.
        RecordedRequest r = request("/api/devices/REG81/affidavits");
        assertEquals("POST", r.getMethod());
        assertEquals("YOUR_API_KEY", r.getHeader("ApiKey"));
        assertTrue(r.getBody().readUtf8().contains("\"fileId\":81"));
        View redeem = v.findViewById(R.id.floating_redeem);
        // The redeem button turns visible asynchronously, so the test polls before clicking it.
        waitFor(() -> redeem.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.coupon_image).getVisibility());
        redeem.performClick();
        // Redeeming mails the #coupon# address the title, image URL and profile, records 81 as
        // redeemed, removes the coupon and finishes the viewer.
        waitFor(() -> mail.toString().contains("To: shop@example.com\n"));
        assertTrue(mail.toString().contains("Subject: Coupon has been redeemed.\n\nCoupon 'Half' has been redeemed.\n"
                + media("81") + "\n\nUsername: Sam\nPhone: 0821234567\nEmail: me@example.com\nGender: Female\nBirthday: 3/14/1990"));
        assertTrue(dao().getRedeemedCoupons().contains("81"));
        assertNull(dao().getCouponByRevelId("81"));
        assertTrue(v.isFinishing());
    }

    @Test
    public void redeemRefusedWithoutValidEmailAndPhone() throws Exception {
        // A malformed email and an empty phone; each must block redemption.
        String[][] profiles = {{"not-an-email", "0821234567"}, {"me@example.com", ""}};
        for (int k = 0; k < 2; k++) {
            profile(profiles[k][0], profiles[k][1]);
            ShadowToast.reset();
            // Ids 83 and 84 give each pass its own beacon, coupon and served image.
            ImageViewer v = image("8" + (3 + k), "Deal #coupon:shop@example.com#");
            waitFor(() -> ShadowToast.showedToast("Valid Email and Phone number required to redeem a coupon"));
            v.findViewById(R.id.floating_redeem).performClick();
            // After the refused click the button is disabled, nothing is redeemed and the coupon
            // row remains; no message with a To line is printed in either pass.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(v.findViewById(R.id.floating_redeem).isEnabled());
            assertTrue(dao().getRedeemedCoupons().isEmpty());
            assertNotNull(dao().getCouponByRevelId("8" + (3 + k)));
        }
        assertFalse(mail.toString().contains("To:"));
    }

    @Test
    public void informationRequestMailsTheTaggedAddress() throws Exception {
        // A body with #email:...# and no #coupon# mails an information request to that address as
        // the viewer opens; the #mail:...# form works too.
        image("85", "Ask us #email:x@y.z#");
        waitFor(() -> ShadowToast.showedToast("Request sent!"));
        waitFor(() -> mail.toString().contains("To: x@y.z\nSubject: More information requested!"));
        image("86", "Ask us #mail:z@y.z#");
        waitFor(() -> mail.toString().contains("To: z@y.z\nSubject: More information requested!"));
    }

    @Test
    public void emailTheServiceRefusesIsDroppedWithoutACrash() throws Exception {
        SesEmail ses = new SesEmail(RuntimeEnvironment.getApplication());
        Field client = SesEmail.class.getDeclaredField("sesClient");
        client.setAccessible(true);
        // The private sesClient is swapped for one whose sendEmail always throws.
        client.set(ses, new AmazonSimpleEmailServiceClient(null) {
            @Override
            public SendEmailResult sendEmail(SendEmailRequest request) {
                throw new AmazonClientException("Unable to execute HTTP request");
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a failure would reach this thread
        ses.sendEmail("x@y.z", "Subject", "Body");
        // There is no assertion: the test passes when sendEmail and the looper idle return without
        // an exception.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoViewerPlaysPostsAffidavitAndClosesAtEnd() throws Exception {
        coupon("b9", "91", "Clip", "", 1, media("91.mp4"));
        Intent i = tap(open("b9", false, null), 0);
        // ShadowMediaPlayer must know a source before it can prepare it: here it is 1000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("91.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoViewer v = Robolectric.buildActivity(VideoViewer.class, i).setup().get();
        FullscreenVideoView player = (FullscreenVideoView) v.findViewById(R.id.video_player);
        MediaPlayer mp = (MediaPlayer) field(player, "mediaPlayer");
        assertEquals(DataSource.toDataSource(media("91.mp4")), shadowOf(mp).getDataSource());
        assertEquals("YOUR_API_KEY", request("/api/devices/REG91/affidavits").getHeader("ApiKey"));
        SurfaceView s = (SurfaceView) field(player, "surfaceView"); // the display's surface comes up
        for (SurfaceHolder.Callback cb : shadowOf(s).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(s.getHolder());
        }
        // After the surface callbacks and an idle the player runs; two further seconds take it
        // past the 1000 ms end, at which the viewer finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertFalse(v.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(v.isFinishing());
    }

    @Test
    public void youTubeViewerLoadsTheEmbedUrl() {
        coupon("b10", "101", "Tube", "", 2, "yt101");
        YouTubeViewer v = Robolectric.buildActivity(YouTubeViewer.class, tap(open("b10", false, null), 0)).setup().get();
        // The first child of the content view is the WebView, whose last loaded URL is the embed
        // URL built from youtube_id.
        WebView w = (WebView) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/yt101", shadowOf(w).getLastLoadedUrl());
    }
}
