/*
 * A login screen that collects a site name, username and password, runs AuthenticationTask with
 * them, and on success saves the credentials and profile as preferences before opening
 * ProjectMainActivity. When the website field has no focus it shows the full formatted address,
 * but the website field of the class holds only the bare name; that bare name is what the task
 * receives and what is saved as COMPANY. onResume hides the donate button once DONATION_STATUS is
 * stored as "true".
 */
package com.mellerel.Digicamp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.base.Errors;
import com.mellerel.Digicamp.people.PersonBean;
import com.mellerel.Digicamp.project.ProjectMainActivity;
import com.mellerel.Digicamp.util.Constant;
import com.mellerel.Digicamp.util.Util;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private EditText etxtWebsite;
    private EditText etxtUsername;
    private EditText etxtPassword;
    private CheckBox chkRememberMe;
    private Button btnDonate;
    /**
     * The bare site name as typed, without the address pattern. It starts empty, so validate
     * rejects a field that was never filled.
     */
    private String website = "";
    private static final String STR_WEB_URL_MAKER = "https://%s.basecamphq.com";
    private boolean donateVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViews();
        TAG = "LOGIN_ACTIVITY";
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check if user has already donated
        String strDonationStatus = Constant.database.getCustomData("DONATION_STATUS");
        // Boolean.valueOf ignores case and returns false for null, so a missing entry keeps the
        // button visible.
        donateVisible = !Boolean.valueOf(strDonationStatus);
        btnDonate.setVisibility(donateVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void findViews() {
        etxtWebsite = (EditText) findViewById(R.id.etxtWebsite);
        etxtUsername = (EditText) findViewById(R.id.etxtUsername);
        etxtPassword = (EditText) findViewById(R.id.etxtPassword);
        chkRememberMe = (CheckBox) findViewById(R.id.chkRememberMe);
        btnDonate = (Button) findViewById(R.id.btnDonate);

        etxtWebsite.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the field shows the bare name for editing. On blur it stores the text
                // and, if it is not empty, shows it inside STR_WEB_URL_MAKER; for example, typing
                // acme displays acme placed in that pattern.
                if (hasFocus) {
                    etxtWebsite.setText(website);
                } else {
                    website = etxtWebsite.getText().toString();
                    if (!website.equalsIgnoreCase("")) {
                        etxtWebsite.setText(String.format(STR_WEB_URL_MAKER, website));
                    }
                }
            }
        });
    }

    /*****************************************************************************
     * This function is used to validate the login detail.
     ****************************************************************************/
    private boolean validate() {
        // Checks the fields in order and stops at the first empty one, so only one error message
        // and one focus change appear at a time.
        boolean result = true;

        // Tests the stored bare name rather than the field text, because the field may be showing
        // the formatted address.
        if (TextUtils.isEmpty(website)) {
            etxtWebsite.setError(getString(R.string.etxt_error_website));
            etxtWebsite.requestFocus();
            result = false;
        } else if (TextUtils.isEmpty(etxtUsername.getText())) {
            etxtUsername.setError(getString(R.string.etxt_error_username));
            etxtUsername.requestFocus();
            result = false;
        } else if (TextUtils.isEmpty(etxtPassword.getText())) {
            etxtPassword.setError(getString(R.string.etxt_error_password));
            etxtPassword.requestFocus();
            result = false;
        }

        return result;
    }

    public void btnLoginClick(View v) {
        // the website field updates website when it loses focus, which a tap on Log in may not cause
        if (etxtWebsite.hasFocus()) {
            website = etxtWebsite.getText().toString();
        }
        if (validate()) {
            String username = etxtUsername.getText().toString();
            String password = etxtPassword.getText().toString();
            String loadingTitle = getString(R.string.lt_auth);
            String loadingMessage = getString(R.string.lm_auth);
            // The argument order must match the site, username, password order that doInBackground
            // reads.
            new AuthenticationTask(mContext, loadingTitle, loadingMessage, authCallback).execute(website, username,
                password);
        }
    }

    public void btnCancelClick(View v) {
        finish();
    }

    /**************************************************************************
     * AUTHENTICATION CALLBACK
     **************************************************************************/
    private AuthenticationTask.AuthCallback authCallback = new AuthenticationTask.AuthCallback() {
        @Override
        public void onSuccess(PersonBean user) {
            // The user record is kept in Constant.user, and the same values are saved to
            // preferences below.
            Constant.user = user;
            HashMap<String, String> pref = new HashMap<String, String>();
            pref.put("COMPANY", website);
            pref.put("USER", etxtUsername.getText().toString());
            pref.put("PASS", etxtPassword.getText().toString());
            pref.put("AUTHOR_ID", user.getAuthorId());
            pref.put("FIRST_NAME", user.getFirstName());
            pref.put("LAST_NAME", user.getLastName());
            pref.put("EMAIL_ID", user.getEmailId());
            pref.put("TITLE", user.getTitle());
            pref.put("AVATAR_URL", user.getAvatarUrl());
            // The checkbox state is saved as YES or NO along with the other values.
            pref.put("REMEMBER_ME", chkRememberMe.isChecked() ? "YES" : "NO");
            Util.savePreference(mContext, pref);

            Intent intent = new Intent(mContext, ProjectMainActivity.class);
            // If ProjectMainActivity is already in the task, the activities above it are cleared,
            // and finish then removes this login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }

        @Override
        public void onError(Errors errorCode) {
            Util.showError(mContext, errorCode);
        }
    };

    public void btnDonateClick(View v) {
        onDonateClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Removes the company, refresh and logout items so that only the entries that apply before
        // login remain.
        menu.removeItem(R.id.menu_company);
        menu.removeItem(R.id.menu_refresh);
        menu.removeItem(R.id.menu_logout);
        return true;
    }
}
