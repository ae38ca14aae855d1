/*
 * Fills a form with the user's name, email, phone, gender, birth date and photo path from the
 * default shared preferences, and writes all of them back when Save is tapped, then closes. A tap
 * on the photo asks another app for an image through ACTION_GET_CONTENT. onActivityResult copies
 * that image into a fixed file under the app's files folder and keeps the file's path in
 * photoPath, which Save then stores. Nothing reaches the preferences before Save, so leaving with
 * Back discards the edits and any newly picked path.
 */
package za.co.bravobex.adhawk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import za.co.bravobex.adhawk.R;

import static za.co.bravobex.adhawk.utils.Globals.DIRECTORY_NAME;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USEREMAIL;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERGENDER;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERNAME;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERPHONE;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USERPIC;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHDAY;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHMONTH;
import static za.co.bravobex.adhawk.utils.Globals.PREF_USER_BIRTHYEAR;
import static za.co.bravobex.adhawk.utils.Globals.SAVED_IMAGE_NAME;

/**
 * The user's details, prefilled from and saved to the default preferences that the drawer header,
 * the coupon viewer and the notification emails read.
 */
public class ProfileActivity extends ActionBarActivity {

    private final static String LOG_TAG = ProfileActivity.class.getSimpleName();
    /**
     * Ties the picker's reply in onActivityResult to this screen's photo request; replies with any
     * other code go to the superclass.
     */
    private final static int PICK_PHOTO_REQUEST = 1;

    private SharedPreferences prefs;
    private EditText username;
    private EditText email;
    private EditText phone;
    private EditText gender;
    private DatePicker birthday;
    private ImageView photo;
    /**
     * Absolute path of the current photo file, or an empty string when there is none; Save writes
     * it, and it changes only after a successful pick.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile_title);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        username = (EditText) findViewById(R.id.profile_username);
        email = (EditText) findViewById(R.id.profile_email);
        phone = (EditText) findViewById(R.id.profile_phone);
        gender = (EditText) findViewById(R.id.profile_gender);
        birthday = (DatePicker) findViewById(R.id.profile_birthday);
        photo = (ImageView) findViewById(R.id.profile_photo);

        username.setText(prefs.getString(PREF_USERNAME, ""));
        email.setText(prefs.getString(PREF_USEREMAIL, ""));
        phone.setText(prefs.getString(PREF_USERPHONE, ""));
        gender.setText(prefs.getString(PREF_USERGENDER, ""));
        // The month is stored from 1 to 12, the picker counts from 0.
        if (prefs.getInt(PREF_USER_BIRTHYEAR, 0) != 0) {
            // Runs only when a year other than the default 0 was saved; for example, stored values
            // 1990, 3 and 15 become updateDate(1990, 2, 15).
            birthday.updateDate(prefs.getInt(PREF_USER_BIRTHYEAR, 0),
                    prefs.getInt(PREF_USER_BIRTHMONTH, 1) - 1,
                    prefs.getInt(PREF_USER_BIRTHDAY, 1));
        }
        photoPath = prefs.getString(PREF_USERPIC, "");
        // An empty path means no photo was saved, so the layout's own image stays.
        if (!photoPath.equals("")) {
            photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO_REQUEST);
            }
        });

        findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_USERNAME, username.getText().toString());
                editor.putString(PREF_USEREMAIL, email.getText().toString());
                editor.putString(PREF_USERPHONE, phone.getText().toString());
                editor.putString(PREF_USERGENDER, gender.getText().toString());
                editor.putInt(PREF_USER_BIRTHDAY, birthday.getDayOfMonth());
                // Turns the picker's 0-based month back into 1 to 12, the inverse of the read in
                // onCreate, so picker month 3 is stored as 4.
                editor.putInt(PREF_USER_BIRTHMONTH, birthday.getMonth() + 1);
                editor.putInt(PREF_USER_BIRTHYEAR, birthday.getYear());
                editor.putString(PREF_USERPIC, photoPath);
                // apply updates the in-memory values at once and writes to disk in the background,
                // so finish can follow immediately.
                editor.apply();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to the photo request is handled; a cancelled pick leaves the
        // previous photo and path.
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK) {
            // The picked image is copied into the app's own folder, so it stays readable later.
            File dir = new File(getFilesDir(), DIRECTORY_NAME);
            dir.mkdirs();
            // Every pick writes the same file name, so a new photo overwrites the previous copy
            // instead of adding files.
            File file = new File(dir, SAVED_IMAGE_NAME);
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream; each pass writes only the bytes just
                // read, so a short last chunk gets no stale buffer bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                // The path changes only after the whole copy has finished, so a failed copy keeps
                // the previous path.
                photoPath = file.getAbsolutePath();
                photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
            } catch (IOException e) {
                // A failed copy is logged only when MainActivity's logging flag is on, and the
                // user sees no message.
                if (MainActivity.LOG_ENABLED) Log.w(LOG_TAG, e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
