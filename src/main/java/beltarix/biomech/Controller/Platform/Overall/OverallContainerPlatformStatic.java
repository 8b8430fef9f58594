package beltarix.biomech.Controller.Platform.Overall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.Model.PlatformPagerAdapter;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;
import beltarix.biomech.Utility.LocaleHelper;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

/******************************************************************************************************
 This is the class responsible for the Static Platform view pager, showing the three different fragments.

 ******************************************************************************************************/

public class OverallContainerPlatformStatic extends androidx.fragment.app.FragmentActivity {

    private TextView titleView;
    public Button nextButton;
    public Button previousButton;
    public Button backButton;
    PlatformPagerAdapter pagerAdapter;
    ViewPager viewPager;
    Typeface typeface;
    SharedPreferences preferences;

    int currentPage = 0;

    // This activity was created to process both directly upon taking an exam and opening from exam history
    boolean fromLiveSession = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every string resource on this screen resolves in the saved language, because the base
        // context is wrapped before anything else reads resources.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, LocaleHelper.getSavedLanguage(newBase)));
    }

    /** Initiates the whole screen of the platform, with three scenes: Carico, foot typology and static video
     *    This activity was built as and Extension of Fragment Activity and presents a Horizontal View Pager
     *    the pager is responsible for changing between the scenes.
     * Also, sets the toolbar information
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.overall_container_platform);

        //Initialize in one function all pointer and toolbar initializations
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/VeneerTwo.otf");
        initViews();

        // Checks which condition was received from the intent
        // fromLiveSession = from connection view (after running static platform exam) and automatically
        // The exam is sent to server and the view is accessed from connection screen

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                fromLiveSession = false;
            } else {
                fromLiveSession = extras.getBoolean("fromPlatformStaticLive");
            }
        } else {
            // On recreation the flag comes back from the saved state instead of the intent.
            fromLiveSession = (boolean) savedInstanceState.getSerializable("fromPlatformStaticLive");
        }

        // Creates the View Pager
        viewPager.setAdapter(pagerAdapter);
        // With three pages a limit of 4 keeps every fragment alive. Their delayed setup therefore
        // runs once, and the sliders and playback are not rebuilt when paging.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);

        // Sets activity buttons (for functionality and updates toolbar info
        nextButton.setOnClickListener((View v) -> { nextClicked(v);});
        previousButton.setOnClickListener((View v) -> { previousClicked(v);});

        // Immediately sends exam information to server (user altered no information on static platform
        if(fromLiveSession && savedInstanceState == null) {
            // Runs only on the first creation from a live session.
            sendPlatformData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromPlatformStaticLive", fromLiveSession);
    }

    @Override
    public void onBackPressed() {
        finishToHome();
    }

    public void BackBtnPressed(View v) { finishToHome();}

    // Finds the views, creates the pager adapter for the fragments (Carico / Pressure Map), (Foot Typology),(Static Platform Video) and applies the typeface
    private void initViews() {
        titleView = findViewById(R.id.your_story_back_title);
        titleView.setText(R.string.platform_carico);
        pagerAdapter = new PlatformPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        nextButton = findViewById(R.id.next_fragment_button);
        previousButton = findViewById(R.id.previous_fragment_button);
        backButton = findViewById(R.id.back_btn);

        titleView.setTypeface(typeface);
        nextButton.setTypeface(typeface);
        previousButton.setTypeface(typeface);
        backButton.setTypeface(typeface);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void nextClicked(View v) { goNext();}

    private void previousClicked(View v) { goPrevious();}

    /**
     * Updates the toolbar content and the navigation buttons for the given page
     * @param page
     * */
    public void showPage(int page) {
        // Page indices 0 to 2 match the pager's three fragments. Each case also hides the arrow
        // that would leave that range.
        switch (page) {
            case 0:
                titleView.setText(R.string.platform_carico);
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;

            case 1:
                titleView.setText(R.string.foot_typology);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleView.setText(R.string.static_video);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                break;

            // Any other index only changes the title and leaves both buttons as they were.
            default:
                titleView.setText(R.string.smart_plate);
                break;

        }
    }

    /**
     * currentPage is clamped to 2, so repeated taps on the last page keep it there but still
     * refresh the toolbar and pager.
     */
    public void goNext() {
        Log.e("goNextCLicked", "now");
        currentPage = viewPager.getCurrentItem();
        if(currentPage != 2)
            currentPage++;

        // Entering the video page sets WifiConnector.isBusy, and returning to page 1 clears it.
        // The busy flag therefore tracks whether the video page is showing.
        if(currentPage == 2)
            WifiConnector.isBusy = true;
        if(currentPage == 1)
            WifiConnector.isBusy = false;

        showPage(currentPage);

        viewPager.setCurrentItem(currentPage);
    }

    public void goPrevious() {
        currentPage = viewPager.getCurrentItem();
        if(currentPage != 0)
            currentPage--;

        // Coming back from the video page also stops isRunning, along with isBusy, before the page
        // is shown.
        if(currentPage == 1) {
            WifiConnector.isRunning = false;
            WifiConnector.isBusy = false;
        }
        showPage(currentPage);
        viewPager.setCurrentItem(currentPage);
    }

    //Turns all public booleans/ variables to false/initial state
    // Moves to the exams list or to the platform main screen
    private void finishToHome() {

        // These are static, so they outlive this activity. They are reset before leaving so that
        // the next exam starts uncalibrated and not running.
        SessionState.invertRight = false;
        WifiConnector.isCalibrated = false;
        WifiConnector.isRunning = false;
        Intent homeIntent = null;

        // Opened from exam history, the user returns to the exam list. After a live exam, the user
        // returns to the platform main screen.
        if(!fromLiveSession) {
            homeIntent = new Intent(this, ExamsV2.class);
        } else {
            homeIntent = new Intent(this, PlatformMain.class);
        }
        startActivity(homeIntent);
        // Finishing removes this screen from the back stack, so Back from the destination does not
        // return here.
        this.finish();
    }

    public void sendPlatformData() {
        // The record is built from whatever WifiConnector's static fields hold at this moment.
        // This method must therefore run before those fields are reset by another session.
        ExamRecord examInfo = new ExamRecord(WifiConnector.statusText, WifiConnector.errorText, WifiConnector.saveName, WifiConnector.deviceName,
                WifiConnector.userName, "-1", WifiConnector.fileName, "-1,", "Platform_Static", "n/a", WifiConnector.platformFolder,
                "-1", "send", 4 );

        UploadQueue jobQueue = new UploadQueue(this, examInfo);
        jobQueue.uploadFiles();
    }

}
