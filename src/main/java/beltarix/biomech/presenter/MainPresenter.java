/*
 * Drives the gait result screen. It owns the shared OverallDataModel, relays analysis status,
 * summary and chart data to the GaitResultListener, and pages through the model's regions.
 * initialize must run before paging, because it loads the model state and records the region count
 * that moveToPage wraps on.
 */
package beltarix.biomech.presenter;

import android.content.Context;
import android.os.Handler;

import com.github.mikephil.charting.data.Entry;

import java.util.LinkedHashMap;

import beltarix.biomech.Model.SessionState;
import beltarix.biomech.report.GaitResultListener;
import beltarix.biomech.report.model.OverallDataModel;

public class MainPresenter
{
    private GaitResultListener view;
    private Context context;
    private String direction = "";
    private int position = -1;
    private int step = 1;
    private int count=0;
    /**
     * Static so that the second and third presenters read the same model; each new MainPresenter
     * replaces it for later readers.
     */
    public static OverallDataModel model;


    public MainPresenter(GaitResultListener view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new OverallDataModel();
    }

    /**
     * The wrap check comes before the move. With count 4, successive forward calls pass (0,2),
     * then (1,3), then reset to -1,1 and step to (0,2) again.
     */
    private void moveToPage() {
        // wrap around after the last region
        if(step == count - 1) {
            position = -1;
            step = 1;
        }
        if(position != -1) {
            if(direction.equals("backward")) {
                position--;
                step--;
            } else if(direction.equals("forward")) {
                position++;
                step++;
            }
        }
        if (position == -1) {
            if(!direction.equals("backward")) {
                if(direction.equals("forward")) {
                    position++;
                    step++;
                }
            }
        }

        view.onSignal(model.extractBetween(position, step));
    }
    public void connect(Handler handler, String name)
    {
        // Statuses 0, 1 and 2 map to step counts 9, 8 and 7; any other value sends nothing.
        int status = model.analyzeFile(handler, name, context);
        if(status ==0 )
            view.onStepCount(9);
        if(status ==1 )
            view.onStepCount(8);
        if(status ==2 )
            view.onStepCount(7);
    }

    public void refreshView()
    {
        LinkedHashMap<String, String> results = model.buildSummaryReport();
        view.onReport(results);
        view.onChartData(model.buildChartData(), model.buildSpeedStrings());
    }

    public void initialize(){
        model.loadState();
        count = model.getRegionCount();
    }

    public boolean isSelected(Entry item, float selectedIndex) {
        return item
                .equalTo((Entry) model.buildLeftHistogramEntries().get((int) selectedIndex));
    }

    public void updateScale(float start, float from){
        // Float division, then scaled to 600: start 30 of 60 gives 300, and the string shown
        // truncates any fraction.
        double ratio = start / from;
        SessionState.scaleFactor = (ratio * 600);
        view.onTimedResult(start, String.valueOf((int)SessionState.scaleFactor));
    }

    public void showNext() {
        direction = "forward";
        moveToPage();

    }

}
