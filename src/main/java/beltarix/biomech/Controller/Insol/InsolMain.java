/*
 * A plain menu of three buttons that open the live view, the insole preferences and the story
 * screen; it is not finished, so back from each of those returns here. It extends Activity
 * directly, so it does not get the saved-language context that LocaleBaseClass applies.
 */
package beltarix.biomech.Controller.Insol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import beltarix.biomech.R;

public class InsolMain extends Activity {


    public void goToLive(View view) {
        Intent intent = new Intent(this, InsolLive.class);
        startActivity(intent);
    }

    public void goToSetup(View view) {
        Intent intent = new Intent(this, InsolPreferences.class);
        startActivity(intent);
    }

    public void goToYourStory(View view) {
        Intent intent = new Intent(this, YourStoryInsol.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_insol);
    }


}
