/*
 * Shows the phases page: two pairs of draggable pointers, each with a lower (start) and an upper
 * (end) pointer, select a range on the left and right pressure charts through PressureChartPanel.
 * As on the other pages, setup runs after a root-view post plus 50 ms, so holder widths are
 * measured before they are used as drag limits. The four touch listeners share the fragment's
 * position fields. When a lower pointer moves, its upper pointer follows at the distance last
 * recorded by the upper pointer's own drag, and each lower pointer's position is the lower bound
 * for its upper pointer.
 */
package beltarix.biomech.Controller.Platform.Overall.Dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import c.d.a.b0;
import beltarix.biomech.Model.chart.PhaseViews;
import beltarix.biomech.Model.chart.PressureChartPanel;
import beltarix.biomech.R;

public class SecondDynamicFragment extends Fragment {
    public View rootView;
    private Context ctx;

    /**
     * Initial right-side boundary, the left upper holder's width plus 30, fixed once in
     * setupSliders; the right lower pointer must stay above startX+10.
     */
    private float startX = 0;
    /**
     * Last accepted left upper position and its distance from leftX, which the left lower drag
     * uses to carry the upper pointer along.
     */
    private float thumbX = 0;
    private float thumbOffset = 0;
    /**
     * Same pair for the right side; rightOffset is measured from rightX.
     */
    private float rightThumbX = 0;
    private float rightOffset = 0;

    /**
     * rightX is the last raw X of the right lower pointer and the lower bound for the right upper
     * pointer; leftX is the same for the left lower pointer.
     */
    private float rightX = 0;
    private float leftX = 0;

    private PhaseViews viewHolder;
    private Boolean isLoaded = false;

    private PressureChartPanel graphHolder;


    private void startWhenReady(){
        if(!isLoaded){
            Handler updateHandler = new Handler();
            Runnable updater = this::setupAndDelay;

            updateHandler.postDelayed(updater, 50);

        }

    }

    /**
     * Builds the sliders before scheduling the load notice and marks the fragment loaded at once,
     * so a second startWhenReady cannot set up twice.
     */
    private void setupAndDelay(){
        setupSliders();

        Handler loadedHandler = new Handler();
        Runnable loadNotifier = this::notifyOnLoad;
        loadedHandler.postDelayed(loadNotifier, 50);


        isLoaded = true;

    }

    private void notifyOnLoad(){

        isLoaded = true;
    }


    private void setupSliders(){
        viewHolder = new PhaseViews(ctx, rootView);
        // Needs the measured holder width, which is why setup waits for layout.
        rightX = startX = viewHolder.leftUpperHolder.getWidth()+30;
        graphHolder = new PressureChartPanel(viewHolder, ctx);
        graphHolder.initialize();

        // Left end pointer: it may move only between leftX and the holder width minus 25.
        viewHolder.leftUpperPointer.setOnTouchListener(new View.OnTouchListener() {
        float thumbOffset1 = 0;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    thumbOffset1 = view.getX() - motionEvent.getRawX();
                }
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    float rawx = motionEvent.getRawX();
                    // Shifted 20 px left of the finger-based position. Example: leftX 100 and
                    // holder width 500 give 480 rejected, while 300 is accepted and sets
                    // thumbOffset to 200.
                    float thumbX = rawx + thumbOffset1 - 20;
                    if(thumbX > leftX
                            && thumbX < viewHolder.leftUpperHolder.getWidth()-25){
                        SecondDynamicFragment.this.thumbX = thumbX;
                        SecondDynamicFragment.this.thumbOffset = SecondDynamicFragment.this.thumbX - leftX;
                        graphHolder.moveLeftEnd(thumbX, viewHolder.leftUpperPointer);
                    }
                }
                return true;
            }
        });

        // Left start pointer: it may move only within 2 < x < holder width minus 20, dragging the
        // end pointer with it.
        viewHolder.leftLowerPointer.setOnTouchListener(new View.OnTouchListener() {
        float thumbOffsetPrime = 0;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    thumbOffsetPrime = view.getX() - motionEvent.getRawX();
                }
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    float thumbX2 = motionEvent.getRawX()+thumbOffsetPrime;
                    if(thumbX2 > 2
                            && thumbX2 < viewHolder.leftUpperHolder.getWidth()-20){
                        // leftX is stored before the follow check, so it changes even when the end
                        // pointer would overflow and neither pointer moves.
                        SecondDynamicFragment.this.leftX = thumbX2;
                        // the upper pointer follows, keeping its distance from the lower one
                        float newThumbX = SecondDynamicFragment.this.thumbOffset+ SecondDynamicFragment.this.leftX;
                        if(newThumbX < viewHolder.leftUpperHolder.getWidth()-20) {
                            graphHolder.moveLeftStart(thumbX2, viewHolder.leftLowerPointer);
                            viewHolder.leftUpperPointer.setX(newThumbX);
                        }
                    }
                }
                return true;  //consume the event
            }
        });

        viewHolder.rightUpperPointer.setOnTouchListener(new View.OnTouchListener() {
        float thumbOffset1 = 0;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    thumbOffset1 = view.getX() - motionEvent.getRawX();
                }
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    float rawx = motionEvent.getRawX();
                    // Subtracts the right holder width plus 60 from the finger-based position
                    // before passing it to the chart, while the bounds below test the raw X.
                    float thumbX = rawx + thumbOffset1 - (viewHolder.rightUpperHolder.getWidth()+60);
                    // Accepted only between rightX and the title width plus 8, so the end pointer
                    // stays right of the start pointer.
                    if(rawx > rightX
                            && rawx < viewHolder.titleText.getWidth()+8){
                        rightThumbX = thumbX;
                        rightOffset = rightThumbX - rightX;
                        graphHolder.moveRightEnd(thumbX, viewHolder.rightUpperPointer);
                    }
                }
                return true;  //consume the event
            }
        });
        viewHolder.rightLowerPointer.setOnTouchListener(new View.OnTouchListener() {
        float thumbOffsetPrime = 0;


            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    thumbOffsetPrime = view.getX() - motionEvent.getRawX();
                }
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    float rawX = motionEvent.getRawX();
                    float translate = rawX + thumbOffsetPrime - (viewHolder.rightUpperHolder.getWidth()+60);
                    // Updated before the bounds check, so even a rejected move changes the lower
                    // bound the right upper pointer uses.
                    rightX = rawX;
                    if(rawX > startX+10
                            && rawX < viewHolder.titleText.getWidth()+8){
                        // The end pointer follows at rightOffset from the new start, but only
                        // while that stays below the right holder width minus 20.
                        float newThumbX = rightOffset+ rightX;
                        if(newThumbX < viewHolder.rightUpperHolder.getWidth()-20) {
                            graphHolder.moveRightStart(translate, viewHolder.rightLowerPointer);
                            viewHolder.rightUpperPointer.setX(newThumbX);
                        }
                    }
                }
                return true;  //consume the event
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.platform_second_overall_dynamic, container, false);
        isLoaded = false;
        ctx = getContext();
        b0.i(((Activity)requireActivity()).getApplication(), "YOUR_APP_KEY");

        rootView.post(this::startWhenReady);

        return rootView;
    }
}
