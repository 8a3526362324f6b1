/*
 * Shows a donation page in a WebView with JavaScript enabled, adding the device identifier from
 * TelephonyManager as the android_id query parameter. The inner WebViewClient keeps every link
 * inside the view and shows the header's progress indicator while a page loads. When a page whose
 * URL starts with the success address finishes loading, it stores DONATION_STATUS as "true" in the
 * database and closes the screen. LoginActivity reads that value to hide its donate button.
 */
package com.mellerel.Digicamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.util.Constant;

public class DonationActivity extends BaseActivity {
    private WebView webDonation;

    /**************************************************************************
     * CONSTANTS
     **************************************************************************/
    private static final String DONATION_URL = "http://www.donations.example/digicamp/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.donation);

        findViews();
        TAG = "DONATION_ACTIVITY";
        mContext = this;
        setHeader(this, R.string.heading_donate, true);
        setHomeVisible(false);
        setInfoVisible(false);
        setBreadCrumbVisible(false);
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs the READ_PHONE_STATE permission; if the id is null, string
        // concatenation appends the text "null".
        String uid = tManager.getDeviceId();
        webDonation.loadUrl(DONATION_URL + "?android_id=" + uid);
        webDonation.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void findViews() {
        webDonation = (WebView) findViewById(R.id.webDonation);
        webDonation.setWebViewClient(new DonationWebViewClient());
        webDonation.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webDonation.getSettings().setJavaScriptEnabled(true);
    }

    /**************************************************************************
     * CLASS WebViewClient
     **************************************************************************/
    private class DonationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressVisible(false);
            super.onPageFinished(view, url);

            // A prefix match, so the success page still counts when a query string is appended to
            // it.
            if (url.startsWith("http://www.donations.example/digicamp/success.php")) {
                Toast.makeText(getApplicationContext(), getString(R.string.success_donation), Toast.LENGTH_LONG)
                    .show();

                // update db
                Constant.database.insertCustomData("DONATION_STATUS", "true");
                // Closing right after the flag is stored returns the user to the previous screen.
                finish();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressVisible(true);
            super.onPageStarted(view, url, favicon);
        }
    }
}
