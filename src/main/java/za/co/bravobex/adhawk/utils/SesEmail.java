/*
 * Sends plain-text emails through Amazon SES, signing requests with credentials from an Amazon
 * Cognito identity pool. sendEmail checks its arguments, appends the user's stored profile details
 * to the body and builds the request on the calling thread. It then hands the request to a private
 * AsyncTask that makes the network call and only logs the result, so callers get no success or
 * failure back. The constructor's context supplies both the credentials cache and the default
 * SharedPreferences that hold the profile fields.
 */
package za.co.bravobex.adhawk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.model.Body;
import com.amazonaws.services.simpleemail.model.Content;
import com.amazonaws.services.simpleemail.model.Destination;
import com.amazonaws.services.simpleemail.model.Message;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.simpleemail.model.SendEmailResult;

import za.co.bravobex.adhawk.activity.MainActivity;

import static za.co.bravobex.adhawk.utils.Globals.PREF_USEREMAIL;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERGENDER;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERNAME;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERPHONE;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHDAY;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHMONTH;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHYEAR;

public class SesEmail {

    private final String LOG_TAG = SesEmail.class.getSimpleName();
    AmazonSimpleEmailServiceClient sesClient;
    CognitoCachingCredentialsProvider cognitoProvider;
    private SharedPreferences prefs;

    /**
     * One provider and one SES client are made per instance and reused by every sendEmail call on
     * it.
     */
    public SesEmail(Context c) {
        // Create an Amazon Cognito credentials provider, using a cognito identity pool.
        cognitoProvider = new CognitoCachingCredentialsProvider(c,
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.US_EAST_1); // Region

        // Create an Amazon ses Client
        sesClient = new AmazonSimpleEmailServiceClient(cognitoProvider);
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public void sendEmail(String emailToAddress, String subjectString, String bodyString) {

        // A null argument makes the call a logged no-op; empty strings still pass.
        if (emailToAddress == null || subjectString == null || bodyString == null) {
            if (MainActivity.LOG_ENABLED)
                Log.w(LOG_TAG, "unable to send email, invalid parameters");
            return;
        }

        Content subject = new Content(subjectString);
        // Absent preferences fall back to placeholders. With nothing stored, the appended block
        // reads Username: none, Phone: none, Email: none, Gender: Unspecified, Birthday: 0/0/0.
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        sb.append("Username: ").append(prefs.getString(PREF_USERNAME, "none")).append("\n");
        sb.append("Phone: ").append(prefs.getString(PREF_USERPHONE, "none")).append("\n");
        sb.append("Email: ").append(prefs.getString(PREF_USEREMAIL, "none")).append("\n");
        sb.append("Gender: ").append(prefs.getString(PREF_USERGENDER, "Unspecified")).append("\n");
        sb.append("Birthday: ").append(String.valueOf(prefs.getInt(PREF_USER_BIRTHMONTH, 0)))
                .append("/")
                .append(String.valueOf(prefs.getInt(PREF_USER_BIRTHDAY, 0)))
                .append("/")
                .append(String.valueOf(prefs.getInt(PREF_USER_BIRTHYEAR, 0)));

        // The profile block starts with two newlines, so it sits below the caller's text as a
        // separate paragraph.
        bodyString = bodyString + sb.toString();

        Body body = new Body(new Content(bodyString));
        Message feedbackMessage = new Message(subject, body);
        String sourceEmailAddress = "beacon@sender.example";
        // The message has a single To recipient and no CC or BCC.
        Destination destination =
                new Destination().withToAddresses(emailToAddress);
        SendEmailRequest sendEmailRequest = new SendEmailRequest(sourceEmailAddress,
                destination, feedbackMessage);

        if (MainActivity.LOG_ENABLED)
            Log.i(LOG_TAG, "attempting to send email");

        // An AsyncTask instance can run only once, so each email gets a new SendEmail.
        new SendEmail(sendEmailRequest).execute();
    }

    /**
     * Being a non-static inner class, it reaches the enclosing instance's sesClient.
     */
    private class SendEmail extends AsyncTask<String, Void, SendEmailResult> {
        private SendEmailRequest sendEmailRequest;

        SendEmail(SendEmailRequest sendEmailRequest) {
            this.sendEmailRequest = sendEmailRequest;
        }

        @Override
        protected SendEmailResult doInBackground(String... params) {
            // Offline, or refused by the service: the email is not sent and the app goes on.
            try {
                return sesClient.sendEmail(sendEmailRequest);
            } catch (AmazonClientException e) {
                if (MainActivity.LOG_ENABLED)
                    Log.w(LOG_TAG, "unable to send email", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(SendEmailResult result) {
            super.onPostExecute(result);
            // A null result means the send failed and was already logged in doInBackground.
            if (MainActivity.LOG_ENABLED && result != null)
                Log.i(LOG_TAG, "email sent, code: " + result.toString());
        }
    }

}
