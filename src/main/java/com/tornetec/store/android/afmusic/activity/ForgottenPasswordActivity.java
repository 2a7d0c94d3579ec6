/*
 * Password-reset screen. It fills the email field from the starting intent's extra, and on submit
 * runs API.forgotPassword on that text through AsyncManager. The server's reply is shown in a
 * dialog whose OK button closes the screen.
 */
package com.tornetec.store.android.afmusic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.tornetec.store.android.afmusic.R;
import com.tornetec.store.android.afmusic.controller.AbsForegroundController;
import com.tornetec.store.android.afmusic.system.API;
import com.tornetec.store.android.afmusic.system.Intentor;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

public class ForgottenPasswordActivity extends FragmentActivity {
    private static final String TAG = "MITSForgottenPasswordActivity";

    private EditText edtEmail;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotten_password);

        edtEmail = (EditText) this.findViewById(R.id.edtEmail);
        edtEmail.setText(getIntent().getStringExtra(Intentor.EXTRA_EMAIL));
    }

    /**
     * Closes this screen so the user returns to the screen that opened it.
     */
    public void onLogin(View v) {
        finish();
    }

    public void onSubmit(View v) {
        // The field's current text is passed as the single argument that doInBackground reads as
        // args[0].
        new AsyncManager<>(new ForgottenPasswordController(this))
                .execute(edtEmail.getText().toString());
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity and reaches it only
     * through mContext.
     */
    private static class ForgottenPasswordController extends AbsForegroundController<String, String> {

        public ForgottenPasswordController(FragmentActivity c) {
            super(c);
        }

        @Override
        public String doInBackground(String... args) throws RequestException {
            // Any RequestException is thrown to the base controller rather than handled here.
            return API.forgotPassword(args[0]);
        }

        @Override
        public void onBackgroundJobComplete(String result) {
            // The dialog is skipped when the base controller has no context.
            if (mContext != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The server's reply string is shown as the dialog message as-is.
                builder.setTitle(R.string.forgotten_password_dialog_title)
                        .setMessage(result)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        mContext.finish();
                                    }
                                });
                builder.create().show();
            }
        }
    }
}
