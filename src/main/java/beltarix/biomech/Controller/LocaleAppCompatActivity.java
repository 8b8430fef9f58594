/*
 * Gives AppCompat activities the saved app language by wrapping the base context in
 * attachBaseContext, before any resources are read.
 */
package beltarix.biomech.Controller;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import beltarix.biomech.Utility.LocaleHelper;

public class LocaleAppCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, LocaleHelper.getSavedLanguage(newBase)));
    }
}
