package beltarix.biomech.Model.PlatformUtility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Loads the font once so it can be applied to many views without reloading.
 */
public class TypefaceApplier {
    private Typeface typeface;

    // Constructor - load font from assets folder
    public TypefaceApplier(Context context) {
        AssetManager assets = context.getAssets();
        typeface = Typeface.createFromAsset(assets, "fonts/VeneerTwo.otf");
    }

    // Apply custom font to array of text views
    public void applyFont(TextView[] views) {
        // A null array or a null element throws an exception.
        for (TextView view : views) {
            view.setTypeface(typeface);
        }
    }
}
