/*
 * Hosts the three dynamic-exam pages (analysis, phases, video) in a ViewPager, with a title and
 * next/previous buttons that update the title and button visibility and move the pager. The
 * fromPlatformDinamicLive flag comes from the launching intent or from saved state. It chooses
 * where leaving returns to, and whether the exam is uploaded on first creation. Leaving always
 * clears the shared WifiConnector and SessionState flags first. Upload results reach the UI as
 * messages on WifiConnector.platformHandler, which this activity installs and which shows them as
 * toasts.
 */
package beltarix.biomech.Controller.Platform.Overall.Dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import beltarix.biomech.Controller.Platform.PlatformMain;
import beltarix.biomech.Model.DynamicPagerAdapter;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;
import beltarix.biomech.Utility.LocaleHelper;
import beltarix.biomech.WivaScience.ExamsV2;
import beltarix.biomech.upload.ExamRecord;
import beltarix.biomech.upload.UploadQueue;

public class OverallContainerPlatformDynamic extends FragmentActivity {
    Typeface typeface;
    private TextView textTitleO3;

    ViewPager viewPager;

    public Button nextButton;
    public Button previousButton;
    public Button backBtn;

    /**
     * Recomputed from the pager at the start of each navigation call, so it never drifts from the
     * page actually shown.
     */
    int currPage = 0;

    DynamicPagerAdapter pagerAdapter;
    SharedPreferences sharedPreferences;
    /**
     * True when opened from the live platform screen; it picks the back destination and whether to
     * upload.
     */
    boolean fromPlatformDinamicLive;

    /**
     * Wraps the context before super attaches it, so every resource lookup uses the saved
     * language.
     */
    @Override
    protected void attachBaseContext(Context context) {
        String language = LocaleHelper.getSavedLanguage(context);
        Context ctx = LocaleHelper.wrapContext(context, language);
        super.attachBaseContext(ctx);
    }


    /**
     * System back runs the same cleanup and navigation as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        DeviceGone();
    }

    /**
     * Clears the session flags so the next exam starts from defaults, then opens PlatformMain when
     * the flag is true or ExamsV2 otherwise, and finishes this activity so it is not left on the
     * stack.
     */
    void DeviceGone(){
        WifiConnector.isDirty = false;
        WifiConnector.isLoaded = false;
        SessionState.invertRight = false;
        WifiConnector.isSaved = false;
        WifiConnector.isConnecting = false;
        Intent intent;
        if (!fromPlatformDinamicLive) {
            intent = new Intent(this, ExamsV2.class);
        } else {
            intent = new Intent(this, PlatformMain.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * what 0 shows the send-success toast and what 1 shows the no-internet toast; other codes are
     * ignored but still reported as handled by returning true.
     */
    Handler.Callback sendCallback = msg -> {
        switch (msg.what) {
            case 0:
                Toast.makeText(OverallContainerPlatformDynamic.this, getString(R.string.file_sent_success), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(OverallContainerPlatformDynamic.this, getString(R.string.no_internet_for_send_file), Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    };

    private void createViews(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        textTitleO3 = findViewById(R.id.your_story_back_title);
        textTitleO3.setText(R.string.platform_carico);


        pagerAdapter = new DynamicPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);

        nextButton = findViewById(R.id.next_fragment_button);
        previousButton = findViewById(R.id.previous_fragment_button);
        backBtn = findViewById(R.id.back_btn);

        textTitleO3.setTypeface(typeface);
        nextButton.setTypeface(typeface);
        previousButton.setTypeface(typeface);
        backBtn.setTypeface(typeface);

        // Created on the main thread in onCreate, so the toasts run on the UI thread even when
        // messages come from a background thread.
        WifiConnector.platformHandler = new Handler(sendCallback);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.overall_container_platform_dynamic);

        // Must be loaded before createViews, which applies it to the title and buttons.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/VeneerTwo.otf");

        createViews();

        // On first launch the extra decides the flag and defaults to false when absent; after
        // recreation the value stored in onSaveInstanceState is used.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                fromPlatformDinamicLive = false;
            } else {
                fromPlatformDinamicLive= extras.getBoolean("fromPlatformDinamicLive");
            }
        } else {
            fromPlatformDinamicLive = (boolean) savedInstanceState.getSerializable("fromPlatformDinamicLive");
        }

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers both neighbours of every one of the three pages, so no page fragment
        // is destroyed while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        nextButton.setOnClickListener(v -> onNextClicked(v));
        previousButton.setOnClickListener(v -> onPreviousClicked(v));

        // Uploads only on first creation, so a configuration change does not send the exam again.
        if (fromPlatformDinamicLive && savedInstanceState == null) sendAnalysisData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromPlatformDinamicLive", fromPlatformDinamicLive);
    }
    private void onNextClicked(View v){
        goNextPage();
    }

    private void onPreviousClicked(View v){
        goPreviousPage();
    }


    /**
     * Takes a View so it can serve as a click callback.
     */
    public void BackBtnPressed(View v){
        DeviceGone();
    }

    /**
     * Page 0 hides previous, page 2 hides next, and page 1 shows both; any other value only resets
     * the title.
     */
    public void updatePageUi(int page){
        switch (page){
            case 0:
                textTitleO3.setText(R.string.dynamic_analysis);
                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                textTitleO3.setText(R.string.phases_analysis);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                textTitleO3.setText(R.string.dynamic_video);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                break;
            default:
                textTitleO3.setText(R.string.dynamic_analysis);
                break;
        }
    }

    /**
     * Capped at page 2, and reaching page 2 sets isBusy; for example, from page 1 it moves to 2
     * with isBusy true, and from page 2 it stays on 2 and sets isBusy again.
     */
    public void goNextPage(){
        currPage = viewPager.getCurrentItem();
        if(currPage != 2)
            currPage += 1;

        if(currPage == 2){
            WifiConnector.isBusy = true;
        }
        if(currPage == 1){
            WifiConnector.isBusy = false;
        }

        updatePageUi(currPage);
        viewPager.setCurrentItem(currPage);
    }

    /**
     * Capped at page 0; landing on page 1 clears isRunning and isBusy, so going from the video
     * page back to phases stops those flags.
     */
    public void goPreviousPage(){
        currPage = viewPager.getCurrentItem();
        if(currPage != 0) currPage -= 1;

        if(currPage == 1){
            WifiConnector.isRunning = false;
            WifiConnector.isBusy = false;
        }

        updatePageUi(currPage);
        viewPager.setCurrentItem(currPage);
    }

    /**
     * Builds an ExamRecord from the static WifiConnector session fields plus fixed values and
     * hands it to UploadQueue; the outcome comes back through sendCallback.
     */
    public void sendAnalysisData() {
        ExamRecord examRecord = new ExamRecord(WifiConnector.statusText, WifiConnector.errorText, WifiConnector.saveName,
                WifiConnector.deviceName, WifiConnector.userName, "-1", WifiConnector.fileName,
                "-1,", "Platform_Dinamic", "n/a",
                "/PlatformDynamic", "-1", "send", 5);
        UploadQueue uploadQueue = new UploadQueue(OverallContainerPlatformDynamic.this, examRecord);
        uploadQueue.uploadFiles();

    }
}
