/*
 * Sign-in screen that jumps straight to MainActivity when a stored flag says the user is already
 * logged in. Otherwise the sign-in button validates both fields, checks connectivity, prefixes the
 * typed ID with "21" and runs GetSignInApproval. That task shows a blocking progress dialog and
 * calls CommunicationLayer.getSignInData off the main thread. It then stores the outcome through
 * PreferenceUtil and either opens MainActivity or shows a failure toast. The sign-up link launches
 * the app with a fixed package name when it is installed, or opens its store listing.
 */
package com.bridaria.ringstudio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.communication.CommunicationLayer;
import com.bridaria.ringstudio.database.PreferenceUtil;
import com.bridaria.ringstudio.utils.InternetConnectivity;
import com.bridaria.ringstudio.utils.Utilities;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtTxtUserName, edtTxtPassword;
    private Button btn_signin;
    /**
     * Set on the main thread in onClick before the task starts, then read by doInBackground.
     */
    private String ringID, password;

    private TextView txtViewSignUp;
    private ProgressDialog progress;

    private PreferenceUtil preferenceUtil;
    private LinearLayout linear_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        preferenceUtil = new PreferenceUtil(getApplicationContext());
        // A user who signed in before goes straight to the camera screen.
        if (preferenceUtil.getIsLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning stops initUI from running on an activity that is already finishing.
            return;
        }

        initUI();

    }

    private void initUI() {

        edtTxtUserName = findViewById(R.id.edt_txt_username);
        edtTxtPassword = findViewById(R.id.edt_txt_password);
        btn_signin = findViewById(R.id.btn_signin);
        txtViewSignUp = findViewById(R.id.txt_sign_up);
        linear_main = findViewById(R.id.linear_main);

        btn_signin.setOnClickListener(this);
        txtViewSignUp.setOnClickListener(this);
        linear_main.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the background layout only dismisses the keyboard.
            case R.id.linear_main:
                hideKeyboardFromWindow(this, v);
                break;

            case R.id.btn_signin:
                hideKeyboardFromWindow(this, v);
                // The trimmed ID needs at least 8 characters: "1234567" is rejected, while
                // "12345678" passes.
                if (edtTxtUserName.getText().toString().trim().length() < 8) {
                    edtTxtUserName.setError("Enter Valid ringID");
                } else if (edtTxtPassword.getText().toString().trim().length() < 1) {
                    edtTxtPassword.setError("Enter password");
                } else {

                    if (InternetConnectivity.isConnectedToInternet(this)) {
                        // Typing "12345678" sends "2112345678" as the ID.
                        ringID = "21" + edtTxtUserName.getText().toString().trim();
                        password = edtTxtPassword.getText().toString().trim();
                        // From Honeycomb on, the task runs on the shared thread pool; earlier
                        // versions use plain execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new GetSignInApproval().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetSignInApproval().execute();
                        }
                    } else {
                        Toast.makeText(this, "Please turn on internet", Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case R.id.txt_sign_up:
                hideKeyboardFromWindow(this, v);
                // If the package is installed it is launched directly; otherwise the store page
                // opens.
                if (Utilities.isPackageExisted(this, "com.ringid.ring")) {
                    openApp(this, "com.ringid.ring");
                } else {
                    openAppStore();
                }
                break;
        }
    }

    public boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // A missing launch intent returns false without opening the store; only an exception
            // while starting the app falls back to the store page.
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            openAppStore();
        }
        return false;
    }

    public void openAppStore() {
        String url = "https://play.google.com/store/apps/details?id=com.ringid.ring&hl=en";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public class GetSignInApproval extends AsyncTask<String, Void, Void> {
        /**
         * Stays false when getSignInData throws, so an error is reported as a failed sign-in.
         */
        private boolean responseStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it.
            progress = new ProgressDialog(SignInActivity.this);
            progress.setMessage("Please wait");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The endpoint comes from a system property, with a built-in default when the
                // property is unset.
                responseStatus = CommunicationLayer.getSignInData(getApplicationContext(), System.getProperty("ringstudio.signin.url", "https://auth.service.example/rac/signin"), ringID, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Errors from dismissing the dialog are swallowed so the result is still handled,
                // and progress is cleared in every case.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (IllegalArgumentException ignored) {

            } catch (Exception ignored) {

            } finally {
                progress = null;
            }

            if (responseStatus) {
                // The persisted flag makes the next launch skip this form; a failure resets it to
                // false.
                preferenceUtil.setIsLoggedIn(true);
                Toast.makeText(SignInActivity.this, "Sign in successful", Toast.LENGTH_SHORT).show();

                startActivity(new Intent(SignInActivity.this, MainActivity.class));
                finish();

            } else {
                preferenceUtil.setIsLoggedIn(false);
                Toast.makeText(SignInActivity.this, "Sign in failed, Please try again with valid ringid and password", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void hideKeyboardFromWindow(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the given view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
