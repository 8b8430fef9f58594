/*
 * Reads product ownership flags from the app's default SharedPreferences. The constructor stores
 * the preferences in a static field, so it must run once before any static owns method, which
 * would otherwise hit a null field; a missing key reads as false.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import beltarix.biomech.R;

public class PurchaseEntitlements {

    private static SharedPreferences preferences;

    public PurchaseEntitlements(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Always shows the coming-soon toast and returns false.
     */
    public static boolean checkBioimageComingSoon(Context context){
        Toast.makeText(context, context.getString(R.string.bioimage_coming_soon), Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean ownsInsole(){
        // The key is spelled "ownsInsol", so whatever writes this flag must use the same spelling.
        return preferences.getBoolean("ownsInsol", false);
    }

    public static boolean ownsJoint(){
        return preferences.getBoolean("ownsJoint", false);
    }

    public static boolean ownsPlatform(){
        return preferences.getBoolean("ownsPlatform", false);
    }

    public static boolean ownsWalk(){
        return preferences.getBoolean("ownsWalk", false);
    }

    /**
     * True when either the joint flag or the walk flag is set.
     */
    public static boolean ownsJointOrWalk(){
        return preferences.getBoolean("ownsJoint", false) || preferences.getBoolean("ownsWalk", false);
    }



}
