/*
 * Has no layout of its own: onCreate only builds and shows one question dialog. Both buttons end
 * this activity, and No starts a fresh StartActivity before ending it.
 */
package com.syvato.lollypop;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks before the app closes. "No" goes back to StartActivity.
 */
public class BackDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit?");
        // Without this, Back or a touch outside could dismiss the dialog and leave an empty screen
        // that neither button can close.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // StartActivity finished itself before this screen opened, so a new one has to be
                // started to go back.
                startActivity(new Intent(BackDialogActivity.this, StartActivity.class));
                finish();
            }
        });
        builder.create().show();
    }
}
