/*
 * Shows the exam results as pages of a ViewPager fed by ExamPagerAdapter, with previous and next
 * buttons moving one page at a time. Going forward from page 0 builds a new PressureSurfaceView
 * into SecondFragment's static holder, and going back from page 1 empties that holder. Leaving
 * stops the first page's playback, then opens either the exam list or the treadmill menu based on
 * tapis_from_live. That flag is read from the launching intent and kept across recreation through
 * the saved state.
 */
package beltarix.biomech.Tapirulana.View;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import beltarix.biomech.GraphicPressureLibrary.PressureSurfaceView;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.Utility.ExamPagerAdapter;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.WivaScience.ExamsV2;

public class OverallActivityView extends FragmentActivity {

    ViewPager viewPager;
    ExamPagerAdapter pagerAdapter;
    Typeface typeface;
    private Button previous, next;
    PressureFragment pressureFragment;
    /**
     * One fade from full to half opacity, shared as press feedback by both arrow buttons.
     */
    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
    /**
     * True when LiveActivityView opened this screen after a session. It sends Back to the
     * treadmill menu instead of the exam list.
     */
    boolean tapis_from_live = false;

    //initialize the UI components
    private void initViews (){
        this.pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager());
        this.viewPager = findViewById(R.id.view_pagerr);
        this.previous = findViewById(R.id.previous_fragment_button);
        this.next = findViewById(R.id.next_fragment_button);
        Button back = findViewById(R.id.back_btn);
        this.next.setTypeface(typeface);
        this.previous.setTypeface(typeface);
        back.setTypeface(typeface);
        // The calibration flag is reset each time this screen builds its views.
        SharedSensorData.calibrated = false;
        // The pager's own first page, so that Back stops the playback that is shown.
        pressureFragment = (PressureFragment) pagerAdapter.getItem(0);
    }
    // navigating back
    private void goBack(){
        Intent start;
        //specifying the return destination
        if (!this.tapis_from_live) {
            start = new Intent(this, ExamsV2.class);
        } else {
            start = new Intent(this, TapirulanaMenuView.class);
        }
        startActivity(start);
        finish();
    }
    public void BackClicked(View v) {
        //stop the playback before leaving the view
        pressureFragment.stopPlayback();
        goBack();
    }

    /**
     * Stops playback and picks the return screen the same way as the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pressureFragment.stopPlayback();
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overall_activity_view);
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/VeneerTwo.otf");

        initViews();
        //check whether we have just created the view or we had modified the previous one
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                this.tapis_from_live = false;
            } else {
                this.tapis_from_live = extras.getBoolean("tapis_from_live");
            }
        } else {
            // Written by onSaveInstanceState as a Serializable Boolean and unboxed here.
            this.tapis_from_live = (boolean) savedInstanceState.getSerializable("tapis_from_live");
        }
        //assigning adapter to the viewPager
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so fragments are not
        // destroyed while paging.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setCurrentItem(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tapis_from_live", this.tapis_from_live);
    }

    /**
     * Going forward from page 1 hides next, so page 2 acts as the last page. Going forward from
     * page 0 first builds a new pressure surface into SecondFragment's holder.
     */
    public void onNextFragmentCLicked(View view) {
        next.startAnimation(buttonClick);
        previous.setVisibility(View.VISIBLE);

        if (this.viewPager.getCurrentItem() == 1) {
            next.setVisibility(View.INVISIBLE);
        }

        if (this.viewPager.getCurrentItem() == 0){
            SecondFragment.pressureGraphic = new PressureSurfaceView(this);
            SecondFragment.pressureGraphic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SecondFragment.glMatrixHolder.addView(SecondFragment.pressureGraphic);
            SecondFragment.glMatrixHolder.requestLayout();
        }

        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
    }

    /**
     * Going back from page 1 hides previous and clears SecondFragment's holder, so the next
     * forward step can add a new surface without the old one.
     */
    public void onPreviousFragmentCLicked(View view) {
        previous.startAnimation(buttonClick);
        next.setVisibility(View.VISIBLE);

        if (this.viewPager.getCurrentItem() == 1) {
            previous.setVisibility(View.INVISIBLE);
            SecondFragment.glMatrixHolder.removeAllViews();
        }
        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
    }
}
