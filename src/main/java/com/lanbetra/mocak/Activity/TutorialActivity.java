package com.lanbetra.mocak.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanbetra.mocak.MainActivity;
import com.lanbetra.mocak.R;

/**
 * Shown once, after the first language choice in StartActivity. A tap on its button opens
 * MainActivity and closes the tutorial, so Back from the main screen does not return here.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        findViewById(R.id.tutorial_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
