/*
 * Shows the replay page: a draggable separator picks a time position on the curves, play and pause
 * buttons control a CurvePlayer, and two buttons step playback. Setup waits for a root-view post
 * plus 50 ms before ChartViewHolder and CurvePlayer are built. About 50 ms later notifyOnLoad
 * shows the time at SessionState.pixelSize, the value the first page uses for its scale. Playback
 * is stopped when the fragment is destroyed.
 */
package beltarix.biomech.Controller.Platform.Overall.Dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.Model.chart.ChartViewHolder;
import beltarix.biomech.Model.chart.CurvePlayer;
import beltarix.biomech.R;

public class ThirdDynamicFragment extends Fragment {
    public View rootView;
    private Context ctx;
    private ChartViewHolder views;
    private CurvePlayer playHandler;
    /**
     * Separator X minus raw touch X at ACTION_DOWN, added back on each MOVE so the separator keeps
     * its grab point.
     */
    private float offsetter;

    private Boolean isLoaded = false;
    private void setupListeners(){


        views = new ChartViewHolder(rootView, ctx);
        playHandler = new CurvePlayer(views);

        views.separatorView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    offsetter = view.getX() - motionEvent.getRawX();
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE){
                    float tentPosition = motionEvent.getRawX()+offsetter;
                    // Example: slider width 600 and separator width 20 accept positions between 0
                    // and 590, keeping the separator's center inside the slider.
                    if(tentPosition > 0
                            && tentPosition < views.sliderLayout.getWidth()-(views.separatorView.getWidth()/2.0f)){
                        playHandler.showTime(tentPosition);
                    }
                }
                return true;
            }
        });

        // Play and pause dim whichever button is active to half alpha; previousButton steps
        // backward and nextButton forward.
        views.playButton.setOnClickListener(v -> selectFirstTab(v));
        views.pauseButton.setOnClickListener(v -> selectSecondTab(v));
        views.previousButton.setOnClickListener(v -> stepForward(v));
        views.nextButton.setOnClickListener(v -> stepBack(v));
    }

    private void selectFirstTab(View v){
        playHandler.startPlayback();
        views.playButton.setAlpha(0.5f);
        views.pauseButton.setAlpha(1.0f);

    }

    private void selectSecondTab(View v){
        playHandler.pause();
        views.pauseButton.setAlpha(.5f);
        views.playButton.setAlpha(1f);
    }


    private void stepForward(View v){
        playHandler.playBackward();
    }


    private void stepBack(View v){
        playHandler.playForward();
    }


    private void startWhenReady(){

        if(!isLoaded){
            Handler updateHandler = new Handler();
            Runnable updater = this::delayedStart;
            updateHandler.postDelayed(updater, 50);
        }

    }


    /**
     * Marks the fragment loaded right away so a repeated startWhenReady cannot build a second
     * player; notifyOnLoad runs 50 ms later.
     */
    private void delayedStart(){
        setupListeners();

        Handler loadedHandler = new Handler();
        Runnable loadNotifier = () -> notifyOnLoad();
        loadedHandler.postDelayed(loadNotifier, 50);
        isLoaded = true;
    }

    private void notifyOnLoad(){
        isLoaded = true;
        // Starts the replay at the stored divider position.
        playHandler.showTime(SessionState.pixelSize);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.platform_third_overall_dynamic, container, false);
        isLoaded = false;

        ctx = getContext();

        rootView.post(this::startWhenReady);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // playHandler is still null if the fragment is destroyed before the delayed setup runs.
        if (playHandler != null)
            playHandler.stopPlayback();
    }
}
