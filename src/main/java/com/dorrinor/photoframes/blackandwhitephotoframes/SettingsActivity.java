/*
 * Shows a settings screen whose exit button finishes it with RESULT_OK and "11" in the "code"
 * extra. The calling screen decides what that string means, and no other path sets a result here.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Exit returns "code" "11", which closes the main screen too; back returns no result.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("code", "11"));
                finish();
            }
        });
    }
}
