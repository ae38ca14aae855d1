package za.co.bravobex.adhawk.activity;

import android.os.Bundle;

import za.co.bravobex.adhawk.R;

/**
 * The profile form, titled for a user who has not given any details yet.
 */
public class SignInActivity extends ProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_in_title);
    }
}
