/*
 * Hosts the overall pages in a ViewPager with its own next and previous buttons, and tracks the
 * page and button state by hand. Page indexes run from 0 to 3: the previous button hides on page 0
 * and the next button hides on page 3. Arriving at page 2 keeps next disabled until
 * HandlerHub.plotHandler receives a message with what 24. Back navigation resets the shared
 * session flags, then opens the exam screen or the device connection screen depending on the
 * "insolFromExam" preference.
 */
package beltarix.biomech.Controller.Insol.Overall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import beltarix.biomech.Controller.Insol.InsolConnectDevices;
import beltarix.biomech.Model.device.HandlerHub;
import beltarix.biomech.Model.OverallPagerAdapter;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.Model.SampleStats;
import beltarix.biomech.Model.SessionState;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.FileDeleter;
import beltarix.biomech.Utility.LocaleHelper;
import beltarix.biomech.WivaScience.ExamsV2;

public class OverallContainerInsol extends FragmentActivity {

    OverallPagerAdapter pagerAdapter;
    SharedPreferences prefs;
    TextView backTitle;
    ViewPager pager;
    public Button nextButton, previousButton;
    int pageIndex = 0;
    /**
     * Set true by a message with what 24 and not reset anywhere else in this activity; once true,
     * reaching page 2 leaves next enabled.
     */
    private boolean recalcDone;

    // -----------
    // Listeners :
    // ----------
    private void onNextClicked(View v){
        goNext();
    }
    private void onPreviousClicked(View v){
        goPrevious();
    }
    private boolean handleMessage(Message msg){
        // A what 24 message enables next at once, whatever page is showing.
        if(msg.what== 24){
            enableNextButton();
            recalcDone=true;
            if(pager.getCurrentItem()+1==2) {
                if (recalcDone)
                enableNextButton();
                else
                disableNextButton();
            }
            return false;
        }
        return false;
    }

    public void disableNextButton(){
        nextButton.setClickable(false);
        nextButton.setTextColor(Color.GRAY);
    }
    public void enableNextButton(){
        nextButton.setClickable(true);
        nextButton.setTextColor(Color.WHITE);
    }
    public void goNext(){
        // The checks use the target page, current plus one: moving to page 2 keeps next only if
        // recalcDone is true, and moving to page 3 hides it.
        if (pager.getCurrentItem() + 1 == 2) {
            if (recalcDone)
                enableNextButton();
            else
                disableNextButton();
        }
        if (pager.getCurrentItem() + 1 == 3) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        pageIndex = pager.getCurrentItem();
        // Capped at 3. For example, from page 1 the pager moves to 2, and with recalcDone false
        // the next button is grey there.
        if (pageIndex != 3) pageIndex = 1 + pageIndex;
        pager.setCurrentItem(pageIndex);
        previousButton.setVisibility(View.VISIBLE);
    }
    public void goPrevious(){
        // Going back always re-enables next, so a page reached backwards is never blocked.
        enableNextButton();
        nextButton.setVisibility(View.VISIBLE);
        if (pager.getCurrentItem() - 1 == 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        pageIndex = pager.getCurrentItem();
        // Floored at 0, and moving to page 0 hides the previous button.
        if (pageIndex != 0) pageIndex = pageIndex - 1 ;
        pager.setCurrentItem(pageIndex);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the saved language before any resource is loaded.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, LocaleHelper.getSavedLanguage(newBase)));
    }

    @Override
    public void onBackPressed(){
        Intent back;
        if(prefs.getBoolean("insolFromExam", false))
            back = new Intent(this, ExamsV2.class);
        else {
            back = new Intent(this, InsolConnectDevices.class);
            // Only when returning to the connection screen while AppState is active, the file
            // named by "fileName" under "/Insol" is deleted.
            if (AppState.isActive())
                new FileDeleter().deleteFile("/Insol", prefs.getString("fileName", ""), "");
        }
        // These shared flags are reset so the next session does not inherit this one's stream,
        // matrix, export, connection or filter state.
        SessionState.streamReady = false;
        SessionState.matrixReady = false;
        SessionState.exporting = false;
        SessionState.connected = false;
        SessionState.filtered = false;
        SampleStats.peaksComputed = false;
        WifiConnector.isBusy = false;
        startActivity(back);
        finish();
    }

    // --------------
    // Main Process :
    // --------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overall_container_insol);
        // Initializing view objects.

        String fontPath = "fonts/VeneerTwo.otf";
        Typeface tfLatoReg = Typeface.createFromAsset(this.getAssets(), fontPath);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        backTitle = findViewById(R.id.your_story_back_title);
        backTitle.setTypeface(tfLatoReg);
        nextButton = findViewById(R.id.next_fragment_button);
        nextButton.setTypeface(tfLatoReg);
        nextButton.setOnClickListener(view -> onNextClicked(view));
        previousButton = findViewById(R.id.previous_fragment_button);
        previousButton.setTypeface(tfLatoReg);
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setOnClickListener(view->onPreviousClicked(view));
        // pager
        pagerAdapter = new OverallPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.view_pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 4 keeps the neighbouring page fragments alive while paging, so their state
        // survives moving back and forth.
        pager.setOffscreenPageLimit(4);
        pager.setCurrentItem(0);
        recalcDone=false;
        SessionState.invertLeft = false;
        // Handlers
        HandlerHub.plotHandler = new Handler(message -> handleMessage(message));
    }
}
