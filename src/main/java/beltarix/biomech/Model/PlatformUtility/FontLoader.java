package beltarix.biomech.Model.PlatformUtility;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontLoader {


    // Set font from asset file on a TextView
    public  static void setFontFromAsset(TextView target,  String typeface)
    {
        // The name is resolved under the assets fonts folder, for example "X.otf" becomes
        // "fonts/X.otf".
        Typeface font = Typeface.createFromAsset(target.getContext().getAssets(), "fonts/" + typeface);
        target.setTypeface(font);
    }
}
