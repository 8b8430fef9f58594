/*
 * Builds a non-cancelable alert from the custom_app_alert layout with a message title and yes and
 * no buttons, all in the given typeface. Callers attach listeners to the public buttons; show then
 * creates and displays the dialog.
 */
package beltarix.biomech.Utility;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Objects;

import beltarix.biomech.R;

public class CustomAlertDialog{
    private android.app.AlertDialog.Builder dialogBuilder;
    public android.app.AlertDialog dialog;
    public Button yesButton;
    public Button noButton;
    
    public CustomAlertDialog(Typeface fontType, Context context, String otherString) {
        dialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate(R.layout.custom_app_alert, null);
        dialogBuilder.setView(dialogView);
        // Back presses and outside touches do not close it, so it closes only from code such as
        // the button handlers.
        dialogBuilder.setCancelable(false);
        
        TextView title = dialogView.findViewById(R.id.alert_title);
        noButton = dialogView.findViewById(R.id.alert_no_btn);
        yesButton = dialogView.findViewById(R.id.alert_yes_btn);

        title.setTypeface(fontType);
        noButton.setTypeface(fontType);
        yesButton.setTypeface(fontType);

        String alertMessage = otherString;
        title.setText(alertMessage);
    }

    public void show() {
        // A new dialog is created on each call, and the public field refers to the latest one.
        dialog = dialogBuilder.create();
        Window window = dialog.getWindow();
        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }
}
