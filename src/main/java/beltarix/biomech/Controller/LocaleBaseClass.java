/*
 * The same locale wrapping as LocaleAppCompatActivity, for screens built on the plain Activity
 * class, such as the device and insole screens.
 */
package beltarix.biomech.Controller;

import android.app.Activity;
import android.content.Context;

import beltarix.biomech.Utility.LocaleHelper;

public class LocaleBaseClass extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(             LocaleHelper.wrapContext(newBase, LocaleHelper.getSavedLanguage(newBase)));
    }

}
