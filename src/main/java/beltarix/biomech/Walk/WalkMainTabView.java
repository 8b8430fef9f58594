/*
 * Opens the single-session walk report. It attaches table, average-step and hip-rotation tabs,
 * then reads the WalkL5 file named by GaitReport.sectionSubtitle. It reduces that file to its
 * values, passes them to a new GaitReport, and binds the TabLayout to the pager. The "FromExams"
 * intent extra, read in onCreate, later decides in onBackPressed whether back returns to the exam
 * list or to patient selection.
 */
package beltarix.biomech.Walk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.Arrays;

import beltarix.biomech.Controller.LocaleAppCompatActivity;
import beltarix.biomech.PatientList.PatientSelect;
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.DataFileReader;
import beltarix.biomech.Utility.FileDeleter;
import beltarix.biomech.WivaScience.ExamsV2;

public class WalkMainTabView extends LocaleAppCompatActivity {

    String walkData = "";
    /**
     * False when the launching intent lacks the extra, which sends back presses to PatientSelect.
     */
    private boolean fromExams;

    /**
     * Static, so it always points at the pager of the most recently created screen.
     */
    public static ViewPager pager;

    private void setupTabs(ViewPager pager) {
        TabFragmentPagerAdapter imuTabAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        imuTabAdapter.addFragment(new WalkTableFragment(), getResources().getString(R.string.table));
        imuTabAdapter.addFragment(new WalkAverageStepFragment(), getResources().getString(R.string.average_step));
        imuTabAdapter.addFragment(new HipRotationFragment(), getResources().getString(R.string.hip_rotations));
        pager.setAdapter(imuTabAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent Home;
        // Coming from exams, back clears the stored device name and address. Otherwise it goes to
        // PatientSelect and, if AppState.isActive() is true, first deletes the WalkL5 file for the
        // same sectionSubtitle that onCreate read.
        if (fromExams) {
            Home = new Intent(this, ExamsV2.class);
            AppState.setDeviceName("");
            AppState.setDeviceAddress("");
        } else {
            Home = new Intent(this, PatientSelect.class);
            if (AppState.isActive()) {
                FileDeleter fileDeleter = new FileDeleter();
                fileDeleter.deleteFile("/WalkL5", GaitReport.sectionSubtitle, "");
            }
        }
        startActivity(Home);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.walk_tabview);

        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.walkpager);
        setupTabs(pager);

        Intent intent = getIntent();
        fromExams = intent.getBooleanExtra("FromExams", false);

        try {
            // A failed read is logged and the screen is closed, since GaitReport needs the values.
            walkData = DataFileReader.readDataFile(GaitReport.sectionSubtitle, "WalkL5");
        } catch (IOException e) {
            Log.e("readFromFile2", e.toString());
            finish();
            return;
        }

        // Same parsing as the comparison screen: "x!a = 1" becomes ["1"]. An entry lacking " = "
        // makes [1] throw ArrayIndexOutOfBoundsException.
        String[] preArray = walkData.split("!");
        String[] postArray = Arrays.copyOfRange(preArray, 1, preArray.length);

        for (int i = 0; i < postArray.length; i++) {
            postArray[i] = postArray[i].split(" = ")[1];
        }

        // Single-array constructor. WalkAverageStepFragment reads GaitReport.gaitCharts when the
        // pager later builds its view.
        new GaitReport(this, postArray);

        //Initialize the TabLayout
        TabLayout tabLayout = findViewById(R.id.walk_tabs);
        // Runs after setupTabs so the tabs can be taken from the pager's adapter.
        tabLayout.setupWithViewPager(pager);
    }
}
