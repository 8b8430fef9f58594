/*
 * Looks up and holds the views of the phase screen from a given root view, so that other code can
 * fill them. These are the per-foot containers and holders, colour bars, outer and inner pie
 * charts, value text views, pointers and pressure matrix views. The constructor also applies one
 * typeface to eighteen text views, including the six value fields. It sets no data and registers
 * no listeners.
 */
package beltarix.biomech.Model.chart;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import beltarix.biomech.GraphicPressureLibrary.DrawMatrixOverall;
import beltarix.biomech.GraphicPressureLibrary.DrawMatrixPhases;
import beltarix.biomech.Model.PlatformUtility.TypefaceApplier;
import beltarix.biomech.R;

public class PhaseViews {
    public FrameLayout leftPhasesContainer;
    public FrameLayout rightPhasesContainer;
    public RelativeLayout leftUpperHolder;
    public RelativeLayout rightUpperHolder;
    public TextView titleText;

    /**
     * Package-visible references to the attack, support and propulsion colour bars of each side.
     * The layout ids are used as they stand.
     */
    View leftAttackBar;
    View leftSupportBar;
    View leftPropulsionBar;
    View rightAttackBar;
    View rightSupportBar;
    View rightPropulsionBar;

    PieChart leftOuterPie;
    PieChart leftInnerPie;
    PieChart rightOuterPie;
    PieChart rightInnerPie;

    TextView rightPropulsionValue;
    TextView leftAttackValue;
    TextView rightSupportValue;
    TextView leftSupportValue;
    TextView rightAttackValue;
    TextView leftPropulsionValue;
    public View leftUpperPointer;
    public View leftLowerPointer;
    public View rightUpperPointer;
    public View rightLowerPointer;
    /**
     * These are static, so each new PhaseViews replaces the shared reference. Code reading these
     * fields therefore sees the views of the most recently constructed root.
     */
    public static DrawMatrixOverall leftBottomMatrix;
    public static DrawMatrixOverall rightBottomMatrix;
    public DrawMatrixPhases leftPhasesMatrix;
    public DrawMatrixPhases rightPhasesMatrix;

    /**
     * Each findViewById searches only inside rootView and returns null when the id is absent
     * there. The assignment casts to the field's type, so a layout view of a different class fails
     * with ClassCastException at that point.
     */
    public PhaseViews(Context context, View rootView)
    {
        TypefaceApplier applier=new TypefaceApplier(context);
        titleText= rootView.findViewById(R.id.textView106);
        rightUpperHolder= rootView.findViewById(R.id.right_upper_holder);
        leftUpperHolder= rootView.findViewById(R.id.left_upper_holder);
        leftPhasesContainer= rootView.findViewById(R.id.phases_container_SX);
        rightPhasesContainer= rootView.findViewById(R.id.phases_container_DX);


        leftAttackBar=rootView.findViewById(R.id.attaco_color_bar_left);
        leftSupportBar=rootView.findViewById(R.id.appoggio_color_bar_left);
        leftPropulsionBar=rootView.findViewById(R.id.propulsione_color_bar_left);
        rightAttackBar=rootView.findViewById(R.id.attaco_color_bar_right);
        rightSupportBar=rootView.findViewById(R.id.appoggio_color_bar_right);
        rightPropulsionBar=rootView.findViewById(R.id.propulsione_color_bar_right);

        // These labels are local: they only receive the typeface and are not kept as fields.
        TextView leftTxt = rootView.findViewById(R.id.left_txt);
        TextView rightTxt = rootView.findViewById(R.id.right_txt);
        TextView Attack_Time_Title_SX = rootView.findViewById(R.id.textView00);
        TextView Attack_Time_Title_DX = rootView.findViewById(R.id.textView100);
        TextView Support_Time_Title_SX = rootView.findViewById(R.id.textView01);
        TextView Support_Time_Title_DX = rootView.findViewById(R.id.textView101);
        TextView Attack_Time_Txt_SX = rootView.findViewById(R.id.attacio_left_txt);
        TextView Support_Time_Txt_SX = rootView.findViewById(R.id.appogio_left_txt);
        TextView Attack_Time_Txt_DX = rootView.findViewById(R.id.attaccio_right_txt);
        TextView Support_Time_Txt_DX = rootView.findViewById(R.id.appogio_right_txt);

        TextView Propulsion_Time_Txt_SX = rootView.findViewById(R.id.propulsion_left_txt);
        TextView Propulsion_Time_Txt_DX = rootView.findViewById(R.id.propulsion_right_txt);
        rightPropulsionValue = rootView.findViewById(R.id.propulsion_right_value);
        leftAttackValue = rootView.findViewById(R.id.attaccio_left_value);
        rightSupportValue = rootView.findViewById(R.id.appoggio_right_value);
        leftSupportValue= rootView.findViewById(R.id.appoggio_left_value);
        rightAttackValue = rootView.findViewById(R.id.attaccio_right_value);
        leftPropulsionValue= rootView.findViewById(R.id.propulsion_left_value);
        // This one call covers all eighteen views. A label added to the layout must also be added
        // to this array to get the same font.
        applier.applyFont(new TextView[]{leftTxt,
                rightTxt,
                Attack_Time_Title_SX,
                Attack_Time_Title_DX,
                Support_Time_Title_SX,
                Support_Time_Title_DX,
                Attack_Time_Txt_SX,
                Support_Time_Txt_SX,
                Propulsion_Time_Txt_SX,
                Attack_Time_Txt_DX,
                Support_Time_Txt_DX,
                Propulsion_Time_Txt_DX,
                rightPropulsionValue,
                leftAttackValue,
                rightSupportValue,
                leftSupportValue,
                rightAttackValue,
                leftPropulsionValue
        });



        // Two pie charts per side, outer and inner. No data is set on them here.
        leftOuterPie= rootView.findViewById(R.id.pieChartOuterLeft);
        leftInnerPie= rootView.findViewById(R.id.pieChartInnerLeft);
        rightOuterPie= rootView.findViewById(R.id.pieChartOuterRight);
        rightInnerPie= rootView.findViewById(R.id.pieChartInnerRight);

        leftUpperPointer= rootView.findViewById(R.id.left_upper_pointer);
        leftLowerPointer= rootView.findViewById(R.id.left_lower_pointer);
        rightUpperPointer= rootView.findViewById(R.id.right_upper_pointer);
        rightLowerPointer= rootView.findViewById(R.id.right_lower_pointer);

        // The phase matrices are DrawMatrixPhases while the bottom ones are DrawMatrixOverall, so
        // the layout must declare those classes for these ids.
        leftPhasesMatrix= rootView.findViewById(R.id.left_phases_matrix);
        rightPhasesMatrix= rootView.findViewById(R.id.right_phases_matrix);

        leftBottomMatrix= rootView.findViewById(R.id.left_bottom_matrix);
        rightBottomMatrix= rootView.findViewById(R.id.right_bottom_matrix);


    }


}
