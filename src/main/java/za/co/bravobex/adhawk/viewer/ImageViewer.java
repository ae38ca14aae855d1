/*
 * Displays one image named by the launching Intent and, once it has loaded, acts on the stored
 * media record for it. A coupon gets a redeem button that emails the business and removes the
 * local copy; an information request emails the business at once. If the Intent carries an id and
 * registration key, it first posts an affidavit that the image was shown. onCreate drives all of
 * this, and the loader listener and the redeem click handler share emailAddressToSend, which is
 * parsed from the image's body text.
 */
package za.co.bravobex.adhawk.viewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.reveldigital.adhawk.lib.Media;
import com.reveldigital.adhawk.lib.RevelDAO;
import com.reveldigital.playerapi.PlayerApiClient;
import com.reveldigital.playerapi.device.Affidavit;
import com.reveldigital.playerapi.device.AffidavitData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.MainActivity;
import za.co.bravobex.adhawk.utils.SesEmail;

import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_BODY;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_ID;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_MEDIA_ID;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_NAME;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_REG_KEY;
import static za.co.bravobex.adhawk.utils.Globals.EXTRA_IMAGE_RESOURCE;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USEREMAIL;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERPHONE;

public class ImageViewer extends Activity {

    private final static String LOG_TAG = ImageViewer.class.getSimpleName();

    private ImageView image;
    private ProgressBar progress;
    private FloatingActionButton redeem;
    private RevelDAO db;
    private SharedPreferences prefs;
    /**
     * Holds the last address tag found in the body text. It stays null when the body has no tag,
     * and then no email is sent.
     */
    private String emailAddressToSend;

    private SesEmail emailSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        image = (ImageView) findViewById(R.id.coupon_image);
        progress = (ProgressBar) findViewById(R.id.loading_indicator);
        redeem = (FloatingActionButton) findViewById(R.id.floating_redeem);

        // The application context outlives this activity, which finish() may end while the email
        // AsyncTask is still running.
        emailSender = new SesEmail(getApplicationContext());
        db = RevelDAO.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // parse bundle
        Bundle imageIntentBundle = getIntent().getExtras();
        if (imageIntentBundle != null) {

            final String imageUrl = imageIntentBundle.getString(EXTRA_IMAGE_RESOURCE);
            final String imageId = imageIntentBundle.getString(EXTRA_IMAGE_ID);
            final String imageRegKey = imageIntentBundle.getString(EXTRA_IMAGE_REG_KEY);
            final String imageName = imageIntentBundle.getString(EXTRA_IMAGE_NAME);
            final String imageBody = imageIntentBundle.getString(EXTRA_IMAGE_BODY);
            // getInt gives 0 when this extra is absent.
            final int mediaId = imageIntentBundle.getInt(EXTRA_IMAGE_MEDIA_ID);

            // check if we should send affidavit
            if (imageId != null && imageRegKey != null) {
                // imageId must be a decimal integer string here. The affidavit goes out before the
                // image loads, whatever the outcome of the load.
                sendAffidavit(Integer.parseInt(imageId), imageRegKey);
            }

            // use UIL to load the image from the url
            ImageLoader.getInstance().displayImage(imageUrl, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) { }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs on the main thread after a successful load. A failed load leaves the
                    // progress bar showing and takes no coupon or request action.
                    progress.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // The record is looked up by the same string id sent in the affidavit, and its
                    // flags decide which branch runs.
                    Media tmp = db.getCouponByRevelId(imageId);
                    // Ids of coupons redeemed earlier, checked below together with the record's
                    // own redeemed flag.
                    List<String> redeemed = db.getRedeemedCoupons();

                    if (tmp.isCoupon()) {
                        // get the business email from the coupon body
                        Pattern p = Pattern.compile("#coupon:(\\S+)#");
                        // With a body containing #coupon:X#, group 1 is X. Because \S+ is greedy,
                        // #coupon:X#Y# yields X#Y.
                        Matcher m = p.matcher(imageBody);
                        // The loop overwrites the field on each match, so the last tag in the body
                        // wins.
                        while (m.find()) {
                            emailAddressToSend = m.group(1);
                        }

                        // show the floating action button
                        redeem.setVisibility(View.VISIBLE);

                        // check if user detail are valid
                        if (Patterns.EMAIL_ADDRESS.matcher(prefs.getString(PREF_USEREMAIL, ""))
                                .matches() && Patterns.PHONE   .matcher(prefs.getString(PREF_USERPHONE, ""))
                                .matches()) {

                            // users contact details valid, hook up button
                            if (tmp.isRedeemed() || redeemed.contains(tmp.getRevelId())) {
                                // Reached when the record's redeemed flag is set or its id is in
                                // the redeemed list; the button is shown but disabled.
                                switchRedeem();
                            } else {
                                redeem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // send email to business to confirm
                                        if (emailAddressToSend != null) {
                                            emailSender.sendEmail(emailAddressToSend, "Coupon has been redeemed.", "Coupon '" + imageName + "' has been redeemed.\n" + imageUrl);
                                        }

                                        // User has clicked on redeem, remove the locally stored coupon
                                        db.unstarCoupon(mediaId);
                                        // redeemCoupon runs while the coupon row still exists.
                                        // deleteCoupon then removes the row and finish() closes
                                        // the viewer, so the disabled button matters only until
                                        // the activity closes.
                                        db.redeemCoupon(mediaId, imageId);
                                        switchRedeem();
                                        db.deleteCoupon(mediaId);
                                        finish();
                                    }
                                });
                            }
                        } else {
                            // This branch runs when the stored email fails Patterns.EMAIL_ADDRESS
                            // or the stored phone fails Patterns.PHONE. A missing value defaults
                            // to an empty string, which fails both, and the button is then shown
                            // but disabled.
                            Toast.makeText(getApplicationContext(), "Valid Email and Phone number required to redeem a coupon", Toast.LENGTH_LONG).show();
                            switchRedeem();
                        }
                    } else if (tmp.isRequest()) {
                        // get the business email from the request body
                        Pattern p = Pattern.compile("#email:(\\S+)#|#mail:(\\S+)#");
                        // A #email: tag cannot be taken by the #mail: branch, since that branch
                        // needs # directly before mail.
                        Matcher m = p.matcher(imageBody);
                        while (m.find()) {
                            // the address is in group 1 for #email: and in group 2 for #mail:
                            emailAddressToSend = m.group(1) != null ? m.group(1) : m.group(2);
                        }

                        // This runs on every successful load, so each opening of a request image
                        // sends another email.
                        if (emailAddressToSend != null) {
                            emailSender.sendEmail(emailAddressToSend, "More information requested!", "Someone wants to know more about '" + imageName + "' " + imageUrl);
                            Toast.makeText(getApplicationContext(), "Request sent!", Toast.LENGTH_LONG).show();
                        }

                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Cancelling hides the progress bar but leaves the image hidden.
                    progress.setVisibility(View.GONE);
                }
            });

            if (MainActivity.LOG_ENABLED)
                Log.i(LOG_TAG, "intent received image url=" + imageUrl);

        } else {
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, "no id sent, exiting");
            finish();
        }
    }

    /**
     * Greys out and disables the redeem button; the null check covers a layout without it.
     */
    private void switchRedeem() {
        if (redeem != null) {
            redeem.setColorNormalResId(R.color.floatingBtToggleNotAcive);
            redeem.setEnabled(false);
        }
    }

    /**
     * Posts one affidavit for file imageId under regKey, stamped with the current time and
     * authenticated with the API key stored in the manifest's meta-data. The post is asynchronous
     * and its outcome is only logged. If the package lookup fails, nothing is sent.
     */
    private void sendAffidavit(final int imageId, String regKey) {
        // send an Affidavit that the content was played

        // create the affidavit list
        AffidavitData affData = new AffidavitData();
        List<Affidavit> affList = new ArrayList<>();
        Affidavit affidavit = new Affidavit().setFileId(imageId).setTimestamp(new Date());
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

        Bundle manifestMetaData = applicationInfo.metaData;
        PlayerApiClient playerApiClient = new PlayerApiClient.Builder()
                .setAuthKey(manifestMetaData.getString("com.reveldigital.adhawk.API_KEY"))
                .build();

        // regKey is passed both as the call argument and inside affData.
        playerApiClient.postAffidavit(regKey, affData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                if (MainActivity.LOG_ENABLED)
                    Log.i(LOG_TAG, "image affidavit sent id=" + imageId + " to " + emailAddressToSend);
            }

            @Override
            public void failure(RetrofitError error) {
                if (MainActivity.LOG_ENABLED)
                    Log.w(LOG_TAG, "image affidavit io error id=" + imageId);
            }
        });
    }


}
