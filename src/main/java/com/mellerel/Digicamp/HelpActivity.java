/*
 * A help screen that holds a table of contents and a WebView on two pages of a ViewFlipper.
 * Picking an entry loads the matching URL from the help_urls array, switches to the WebView and
 * adds the topic to the breadcrumb; Back switches to the list again. help_urls and
 * help_table_of_content must keep the same length and order, because one list position indexes
 * both. Other screens can open a topic directly by passing EXTRA_HELP_INDEX as a 1-based index,
 * and in that case Back leaves the activity instead of returning to the list.
 */
package com.mellerel.Digicamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.mellerel.Digicamp.base.BaseActivity;
import com.mellerel.Digicamp.util.Constant;

public class HelpActivity extends BaseActivity {
    public static final String EXTRA_HELP_INDEX = "HELP_INDEX";
    /**
     * The IDX_ values are 1-based positions in the table of contents, so IDX_PROJECT = 2 selects
     * list position 1.
     */
    public static final int IDX_SYNC_FOR_A_DAY = 1;
    public static final int IDX_PROJECT = 2;
    public static final int IDX_MESSAGE = 3;
    public static final int IDX_TO_DO = 4;
    public static final int IDX_TO_DO_ITEMS = 5;
    public static final int IDX_CALENDAR = 6;
    public static final int IDX_PEOPLE = 7;
    public static final int IDX_TIME = 8;
    public static final int IDX_FILE = 9;
    public static final int IDX_COMPANY = 10;
    private WebView webHelp;
    private ViewFlipper viewFlipper;
    private ListView lstHelp;
    private Animation slideRightIn;
    private Animation slideLeftOut;
    private Animation slideLeftIn;
    private Animation slideRightOut;
    private String[] helpUrls;
    private String[] helpTableOfContent;
    /**
     * -1 means no topic was requested, so the list is shown first.
     */
    private int helpIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        mContext = this;
        TAG = "HELP_ACTIVITY";
        findViews();
        setHeader(this, R.string.heading_help, true);

        setInfoVisible(false);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_HELP_INDEX)) {
            helpIndex = intent.getIntExtra(EXTRA_HELP_INDEX, -1);
        }

        // Without a selected project, the breadcrumb has no project part and the home button is
        // hidden.
        if (Constant.currentProject == null) {
            setBreadCrumb(getString(R.string.heading_help));
            setHomeVisible(false);
        } else {
            setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > "
                + getString(R.string.heading_help));
        }
        helpUrls = getResources().getStringArray(R.array.help_urls);
        helpTableOfContent = getResources().getStringArray(R.array.help_table_of_content);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.raw_spinner, R.id.txtSpinnerItem,
            helpTableOfContent);

        lstHelp.setAdapter(adapter);

        if (helpIndex != -1) {
            // Converts the 1-based extra to a 0-based position; for example, IDX_TIME = 8 clicks
            // position 7 and loads helpUrls[7]. The click listener ignores the view argument, so
            // only the position matters here.
            lstHelp.performItemClick(lstHelp.getChildAt(helpIndex - 1), helpIndex - 1, helpIndex - 1);
        }
    }

    @Override
    public void findViews() {
        webHelp = (WebView) findViewById(R.id.webHelp);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        lstHelp = (ListView) findViewById(R.id.lstHelp);
        lstHelp.setOnItemClickListener(lstHelpItemClickListener);
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
    }

    private AdapterView.OnItemClickListener lstHelpItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Clears the previous topic before the new URL loads, then plays the left slide
            // animations to move from the list to the WebView.
            webHelp.clearView();
            webHelp.loadUrl(helpUrls[position]);
            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();
            if (Constant.currentProject == null) {
                // The breadcrumb gains the chosen topic's title from the same position used for
                // the URL.
                setBreadCrumb(getString(R.string.heading_help) + " > " + helpTableOfContent[position]);
            } else {
                setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName() + " > "
                    + getString(R.string.heading_help) + " > " + helpTableOfContent[position]);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A topic opened directly from another screen has no list to go back to, so Back
            // leaves the activity.
            if (helpIndex != -1) {
                return super.onKeyDown(keyCode, event);
            }
            // if the current view is listing view, then just finish()
            if (viewFlipper.getCurrentView() == lstHelp) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Reverses the forward transition with the right slide animations and restores the
                // breadcrumb to the help heading; returning true keeps the activity open.
                viewFlipper.setInAnimation(slideRightIn);
                viewFlipper.setOutAnimation(slideRightOut);
                viewFlipper.showPrevious();
                if (Constant.currentProject == null) {
                    setBreadCrumb(getString(R.string.heading_help));
                } else {
                    setBreadCrumb(getString(R.string.heading_project) + " > " + Constant.currentProject.getName()
                        + " > " + getString(R.string.heading_help));
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
