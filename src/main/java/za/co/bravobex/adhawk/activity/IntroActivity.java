/*
 * Shows the intro layout and waits for its start button; a tap launches MainActivity and finishes
 * this screen, so going back from the main screen does not return here.
 */
package za.co.bravobex.adhawk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import za.co.bravobex.adhawk.R;

/**
 * First-run welcome; Start opens the drawer and closes this screen.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
