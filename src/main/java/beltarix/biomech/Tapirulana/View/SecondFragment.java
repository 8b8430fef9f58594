/*
 * Shows a gait summary page with ten left/right text values, a color pointer that can be dragged
 * along a scale, and a holder for a pressure graphic. Setup is deferred in steps: onCreateView
 * posts to the new view, scheduleSetup waits 50 ms, and setupViews binds the views, creates a
 * SecondPresenter with this fragment as its listener and calls loadView. Another 70 ms later, the
 * pointer is placed at the holder's middle. The presenter's callbacks fill the fields by key
 * (onReport), move the pointer and its label (onTimedResult), and hand a sample grid to
 * RangeHolder and the static SharedSensorData (onSignal).
 */
package beltarix.biomech.Tapirulana.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

import beltarix.biomech.GraphicPressureLibrary.PressureSurfaceView;
import beltarix.biomech.GraphicPressureLibrary.RangeHolder;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.R;
import beltarix.biomech.Tapirulana.Utility.SharedSensorData;
import beltarix.biomech.report.SignalResultListener;
import beltarix.biomech.presenter.SecondPresenter;

public class SecondFragment extends Fragment implements SignalResultListener {
    Context context;
    private TextView contactTimeLeft;
    private TextView contactTimeRight;
    private TextView contactAreaLeft;
    private TextView contactAreaRight;
    private TextView footRotationLeft;
    private TextView footRotationRight;
    private TextView footPressureAvgLeft;
    private TextView footPressureAvgRight;
    private TextView footPressureMaxLeft;
    private TextView footPressureMaxRight;
    private RelativeLayout colorPointerHolder;
    private TextView colorPointerValue;
    private ImageView colorPointer;
    /**
     * Horizontal distance between the pointer's left edge and the finger, captured on press so
     * that the pointer keeps this distance from the finger while it is dragged.
     */
    private float touchOffset;
    /**
     * Read once in bindViews; the drag code uses this value minus 32 as its upper bound.
     */
    private float holderWidth;
    private boolean isLaidOut = false;
    /**
     * Static fields, so they are shared by every instance of this fragment; onDestroy removes the
     * holder's children.
     */
    static PressureSurfaceView pressureGraphic;
    static RelativeLayout glMatrixHolder;

    private SecondPresenter presenter;

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        // Each field is assigned inside the array initializer, so binding the fields and
        // collecting them for the font happen in one step.
        TextView[] fieldText = new TextView[]{
                contactTimeLeft = view.findViewById(R.id.contact_time_left),
                contactTimeRight = view.findViewById(R.id.contact_time_right),
                footRotationLeft = view.findViewById(R.id.rotation_angle_left),
                footRotationRight = view.findViewById(R.id.rotation_angle_right),
                footPressureAvgLeft = view.findViewById(R.id.foot_pressure_avg_left),
                footPressureAvgRight = view.findViewById(R.id.foot_pressure_avg_right),
                footPressureMaxLeft = view.findViewById(R.id.foot_press_max_left),
                footPressureMaxRight = view.findViewById(R.id.foot_press_max_right),
                contactAreaLeft = view.findViewById(R.id.contact_area_left),
                contactAreaRight = view.findViewById(R.id.contact_area_right)
        };
        new TypefaceApplier(context).applyFont(fieldText);
        glMatrixHolder = view.findViewById(R.id.gl_average_matrix_holder);
        colorPointerHolder = view.findViewById(R.id.color_pointer_holder);
        colorPointerValue = view.findViewById(R.id.color_pointer_value);
        colorPointer = view.findViewById(R.id.color_pointer);
        // Read here, after the posted and delayed setup, so the holder has been measured. A width
        // of 0 would make the bound -32, and then no x could pass the drag check.
        holderWidth = colorPointerHolder.getWidth();
        colorPointer.setOnTouchListener((v, event) -> onColorPointerTouch(v, event));
        // The presenter gets this fragment, a SignalResultListener, before loadView is called.
        presenter = new SecondPresenter(this);
        presenter.loadView();
    }

    private boolean onColorPointerTouch(View v, MotionEvent event) {
        // On press, the offset is stored. For example, a pointer at x 100 and a finger at raw x
        // 130 give -30, so a later move to raw x 180 puts the pointer at 150.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            touchOffset = v.getX() - event.getRawX();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            final float theoreticalX = event.getRawX() + touchOffset;
            // Only positions strictly inside 0 and holderWidth minus 32 reach the presenter. With
            // width 332 the bound is 300: x 150 calls updateScale(150, 300), while 0 or 300 is
            // dropped.
            if (theoreticalX > 0 && theoreticalX < (holderWidth - 32.0f))
                presenter.updateScale(theoreticalX, (holderWidth - 32.0f));
        }
        // Returning true consumes the press, so Android keeps sending this gesture's move events
        // to this listener.
        return true;
    }

    private void showInitialPointer() {
        isLaidOut = true;
        // Half the holder width is used both as the position and, as text, the label. A width of
        // 400 gives x 200 and the text "200.0".
        float initialPoint = colorPointerHolder.getWidth() * 0.5f;
        onTimedResult(initialPoint, String.valueOf(initialPoint));
    }

    private void setupViews(View view) {
        // left at once: the fragment is detached before its set-up ran
        if (getActivity() == null) return;
        bindViews(view);
        // The pointer is placed after binding and a short delay. isLaidOut is set at once on the
        // next line, and again when the pointer is placed.
        new Handler().postDelayed(() -> showInitialPointer(), 70L);
        isLaidOut = true;
    }

    private void scheduleSetup(View view) {
        // A post is made only while isLaidOut is false; onCreateView clears the flag before
        // posting.
        if (!isLaidOut) new Handler().postDelayed(() -> setupViews(view), 50L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tapirulana_second_overall,
                container, false);
        isLaidOut = false;
        context = getActivity();
        // Runs after this method has returned the view, from the view's message queue.
        view.post(() -> scheduleSetup(view));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder is bound only if setup ran, so it can still be null here.
        if (glMatrixHolder != null)
            glMatrixHolder.removeAllViews();
    }

    @Override
    public void onTimedResult(float locationInUi, String valueText) {
        colorPointer.setX(locationInUi);
        colorPointerValue.setX(locationInUi);
        // The raw value text is inserted into the kpa_format02 string resource.
        colorPointerValue.setText(getString(R.string.kpa_format02, valueText));
    }

    @Override
    public void onReport(LinkedHashMap<String, String> calculatedInfo) {
        Log.e("SecondFragment", "setDataToViews");
        // Each field is read by a fixed key; a key missing from the map yields null from get.
        contactTimeLeft.setText(calculatedInfo.get("Contact_time_left"));
        contactTimeRight.setText(calculatedInfo.get("Contact_time_right"));
        footRotationLeft.setText(calculatedInfo.get("Foot_rotation_angle_left"));
        footRotationRight.setText(calculatedInfo.get("Foot_rotation_angle_right"));
        footPressureAvgLeft.setText(calculatedInfo.get("Foot_pressure_avg_left"));
        footPressureAvgRight.setText(calculatedInfo.get("Foot_pressure_avg_right"));
        footPressureMaxLeft.setText(calculatedInfo.get("Foot_pressure_max_left"));
        footPressureMaxRight.setText(calculatedInfo.get("Foot_pressure_max_right"));
        contactAreaLeft.setText(calculatedInfo.get("Foot_contact_area_left"));
        contactAreaRight.setText(calculatedInfo.get("Foot_contact_area_right"));
    }

    @Override
    public void onSignal(double[][] signalDoubles) {
        // Rows are the x dimension and columns the y dimension, and the grid needs at least one
        // row because row 0 is read. A 16 by 8 grid gives counts 16 and 8 with steps 2/16 = 0.125
        // and 2/8 = 0.25.
        int yCharGridNum = signalDoubles[0].length;
        int xCharGridNum = signalDoubles.length;
        RangeHolder.setGroupThree(xCharGridNum, yCharGridNum, 2f / xCharGridNum, 2f / yCharGridNum);
        SharedSensorData.sampleTable = signalDoubles;
        // The ready flag is set only after the table has been stored.
        SharedSensorData.sensorsReady = true;
    }
}
