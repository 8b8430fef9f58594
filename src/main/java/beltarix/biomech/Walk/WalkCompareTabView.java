/*
 * Opens the two-session walk comparison. It first attaches three tabs to the pager. It then reads
 * two WalkL5 data files, named by GaitReport.sectionSubtitle and GaitReport.footnote, reduces each
 * to its list of values, and passes both lists to a new GaitReport. Finally it binds the TabLayout
 * to the pager. The tab fragments read GaitReport's static arrays when their views are built,
 * which happens after this onCreate returns.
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
import beltarix.biomech.R;
import beltarix.biomech.Utility.AppState;
import beltarix.biomech.Utility.DataFileReader;
import beltarix.biomech.WivaScience.ExamsV2;

public class WalkCompareTabView extends LocaleAppCompatActivity {

    String walkData = "";
    String compareData = "";

    /**
     * Static, so it always refers to the pager of the most recently created screen; each onCreate
     * overwrites it.
     */
    public static ViewPager pager;

    private void setupTabs(ViewPager pager) {
        TabFragmentPagerAdapter imuTabAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        imuTabAdapter.addFragment(new WalkCompareTableFragment(), getResources().getString(R.string.table));
        imuTabAdapter.addFragment(new WalkCompareAverageStepFragment(), getResources().getString(R.string.average_step));
        imuTabAdapter.addFragment(new WalkHipRotationFragment(), getResources().getString(R.string.hip_rotations));
        pager.setAdapter(imuTabAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the exam list and clears the stored device name and address.
        // finish() removes this screen from the back stack.
        Intent ExamsLibraryActivity = new Intent(this, ExamsV2.class);
        AppState.setDeviceName("");
        AppState.setDeviceAddress("");
        startActivity(ExamsLibraryActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.walkcompare_tabview);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.walkcomparepager);
        setupTabs(pager);

        try {
            // A failed read is logged and the screen is closed, since GaitReport needs the values.
            walkData = DataFileReader.readDataFile(GaitReport.sectionSubtitle, "WalkL5");
        } catch (IOException e) {
            Log.e("readFromFile", e.toString());
            finish();
            return;
        }

        // Splitting "x!a = 1!b = 2" on "!" gives ["x", "a = 1", "b = 2"]. Dropping the first
        // element and keeping the text after " = " leaves ["1", "2"]. Content with no "!" gives an
        // empty array. An entry without " = " makes [1] throw ArrayIndexOutOfBoundsException.
        String[] preArray = walkData.split("!");
        String[] postArray = Arrays.copyOfRange(preArray, 1, preArray.length);

        for (int i = 0; i < postArray.length; i++) {
            postArray[i] = postArray[i].split(" = ")[1];
        }

        // Compare Data
        try {
            compareData = DataFileReader.readDataFile(GaitReport.footnote, "WalkL5");
        } catch (IOException e) {
            Log.e("readFromFile2", e.toString());
            finish();
            return;
        }

        // Same "!" and " = " parsing for the second file; its values become the second GaitReport
        // argument.
        String[] preArray2 = compareData.split("!");
        String[] postArray2 = Arrays.copyOfRange(preArray2, 1, preArray2.length);

        for (int i = 0; i < postArray2.length; i++) {
            postArray2[i] = postArray2[i].split(" = ")[1];
        }

        new GaitReport(this, postArray, postArray2);

        TabLayout tabLayout = findViewById(R.id.walkcompare_tabs);
        // Must come after setupTabs, because the tabs are built from the adapter already attached
        // to the pager.
        tabLayout.setupWithViewPager(pager);
    }
}
