/*
 * Looks up the live screen's buttons, timer, graph holder, color bar and two matrix views from one
 * root view and keeps them in fields. ConnectionController reads the package-private graph and
 * matrix fields directly. It also applies the VeneerTwo font from assets to the three buttons, the
 * header and the timer.
 */
package beltarix.biomech.Model;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.R;

public class LiveViewHolder {
    public Button calibrationButton;
    public Button startStopButton;
    public Button recordButton;
    public TextView timerText;
    RelativeLayout graphLayout;
    public LinearLayout colorHolder;
    public float colorWidth;
    DrawMatrixLive leftMatrix, rightMatrix;
    public Context context;
    public ConstraintLayout loadingView;


    // Constructor
    public LiveViewHolder(View rootView, Context context)
    {
        this.context=context;

        calibrationButton = rootView.findViewById(R.id.live_calibration);
        startStopButton   = rootView.findViewById(R.id.live_start_stop);
        recordButton = rootView.findViewById(R.id.live_record);
        // The header is only styled, not kept in a field.
        TextView header = rootView.findViewById(R.id.header_text);
        timerText = rootView.findViewById(R.id.timer);
        graphLayout = rootView.findViewById(R.id.graphHolder);

        colorHolder = rootView.findViewById(R.id.color_holder);
        // getWidth returns 0 until the view has been laid out, so this holds only the width known
        // at construction time.
        colorWidth = colorHolder.getWidth();
        loadingView = rootView.findViewById(R.id.loadingViewId);

        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        calibrationButton.setTypeface(custom_font);
        startStopButton.setTypeface(custom_font);
        recordButton.setTypeface(custom_font);
        header.setTypeface(custom_font);
        timerText.setTypeface(custom_font);

        leftMatrix = rootView.findViewById(R.id.live_matrix_left);
        rightMatrix = rootView.findViewById(R.id.live_matrix_right);




    }
}
