/*
 * Shows the story screen with its text in the custom font and opens OverallContainerInsol from
 * showAction.
 */
package beltarix.biomech.Controller.Insol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import beltarix.biomech.Controller.Insol.Overall.OverallContainerInsol;
import beltarix.biomech.R;

public class YourStoryInsol extends Activity {

    /**
     * Public with one View parameter, the signature a layout onClick attribute requires; it starts
     * OverallContainerInsol without finishing this activity.
     */
    public void showAction(View view) {
        Intent intent = new Intent(this, OverallContainerInsol.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.your_story_insol);
        String fontPath = "fonts/VeneerTwo.otf";
        Typeface tfLatoReg = Typeface.createFromAsset(this.getAssets(), fontPath);
        TextView compareShowExe = findViewById(R.id.compare_show_exe);
        compareShowExe.setTypeface(tfLatoReg);
    }
}
