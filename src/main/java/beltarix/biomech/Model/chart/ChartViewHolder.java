package beltarix.biomech.Model.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixLive;
import beltarix.biomech.GraphicPressureLibrary.DynamicVideoCurve_Left;
import beltarix.biomech.GraphicPressureLibrary.DynamicVideoCurve_Right;
import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import beltarix.biomech.R;

/**
 * Classe utilizzata per gestire la view holder dei grafici relativi alle curve dinamiche e al filmato
 */
public class ChartViewHolder {

    /**
     * Line chart utilizzato per la conseguente rappresentazione grafica
     */
    public LineChart lineChart;
    /**
     * Vista relativa alla view della slide
     */
    public LinearLayout sliderLayout;
    /**
     * Vista relativa al separatore delle due viste
     */
    public View separatorView;
    /**
     * Vista rappresentativa dell'holder del video di sinistra
     */
    public RelativeLayout leftVideoHolder;
    /**
     * Vista rappresentativa dell'holder del video di destra
     */
    public RelativeLayout rightVideoHolder;
    /**
     * Curva dinamica relativa al filmato di sinistra
     */
    DynamicVideoCurve_Left leftVideoCurve;
    /**
     * Curva dinamica relativa al filmato di destra
     */
    DynamicVideoCurve_Right rightVideoCurve;
    /**
     * Bottone per la gestione dell'avvio del filmato
     */
    public ImageButton playButton;
    /**
     * Bottone per la gestione della pausa del filmato
     */
    public ImageButton pauseButton;
    /**
     * Bottone per la gestione del video precedente
     */
    public ImageButton previousButton;
    /**
     * Bottone per la gestione del video successivo
     */
    public ImageButton nextButton;
    /**
     * Text Views rappresentativa dell'header mostrato nella parte superiore
     */
    public TextView headerText;

    /**
     * Contesto relativo all'attività corrente
     */
    Context context;

    /**
     * Larghezza del layout
     */
    float layoutWidth;

    /**
     * Vista relativa al matrix live rappresentativa al filmato di sinistra
     */
    DrawMatrixLive leftMatrixView;
    /**
     * Vista relativa al matrix live rappresentativa al filmato di destra
     */
    DrawMatrixLive rightMatrixView;

    /**
     * Binds the chart, video and control views from rootView. Sizes read here come from getWidth()
     * and getHeight(). Android returns 0 for these until the view has been laid out, so
     * layoutWidth and the two shared values depend on when this constructor runs.
     */
    public ChartViewHolder(View rootView, Context context) {

        this.context = context;

        // createFromAsset fails with an exception if the font file is missing from the assets.
        Typeface robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/VeneerTwo.otf");

        /*
        Setup del line chart
         */

        lineChart = rootView.findViewById(R.id.chart);
        sliderLayout = rootView.findViewById(R.id.linearLayout35);
        layoutWidth = sliderLayout.getWidth();
        separatorView = rootView.findViewById(R.id.view01);

        leftVideoHolder = rootView.findViewById(R.id.myGL_video_left_holder);
        rightVideoHolder = rootView.findViewById(R.id.myGL_video_right_holder);

        leftVideoCurve = (DynamicVideoCurve_Left) rootView.findViewById(R.id.cop_curve_video_left);
        rightVideoCurve = (DynamicVideoCurve_Right) rootView.findViewById(R.id.cop_curve_video_right);

        // Copies the right video holder's height and width into shared static fields, where later
        // code reads them.
        WifiConnector.touchRadius = rightVideoHolder.getHeight();
        WifiConnector.pointRadius = rightVideoHolder.getWidth();

        playButton = rootView.findViewById(R.id.playButtonId);
        pauseButton = rootView.findViewById(R.id.pauseButtonId);
        previousButton = rootView.findViewById(R.id.previousActionId);
        nextButton = rootView.findViewById(R.id.nextActionId);

        headerText = rootView.findViewById(R.id.textView70);

        // The header and two other labels share the loaded font. A missing id makes findViewById
        // return null, and the loop then throws NullPointerException.
        TextView[] textViewArray = new TextView[3];

        textViewArray[0] = headerText;
        textViewArray[1] = rootView.findViewById(R.id.textView64);
        textViewArray[2] = rootView.findViewById(R.id.textView78);

        for (int i = 0; i < textViewArray.length; i++) {
            textViewArray[i].setTypeface(robotoMedium);
        }

        leftMatrixView = rootView.findViewById(R.id.left_video_matrix);
        rightMatrixView = rootView.findViewById(R.id.right_video_matrix);
    }
}
