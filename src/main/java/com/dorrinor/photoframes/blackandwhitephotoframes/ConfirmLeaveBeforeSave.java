/*
 * Shows two buttons that share one click handler, which turns the tapped button into a result
 * code, returns it under RESULT_OK in the "code" extra and closes the screen.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Asked before leaving the editor: save returns "code" "11", leave returns "12", back cancels.
 */
public class ConfirmLeaveBeforeSave extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_leave);
        findViewById(R.id.btn_confirm_save).setOnClickListener(this);
        findViewById(R.id.btn_confirm_leave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the save button maps to "12", so only these two buttons should get
        // this listener.
        String code = v.getId() == R.id.btn_confirm_save ? "11" : "12";
        setResult(RESULT_OK, new Intent().putExtra("code", code));
        finish();
    }
}
