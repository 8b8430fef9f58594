/*
 * Holds typed references to the views of a device screen layout, so callers reach them as fields
 * instead of looking them up by id. All fields are final and are set once by the protected
 * constructor, which a concrete subclass calls after mapping the inflated layout. The base
 * ViewDataBinding receives the binding component, root view and local field count unchanged.
 * connectingPlateView is itself a binding, so the nested layout's views are reached through it
 * rather than directly.
 */
package beltarix.biomech.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class DeviceScreenBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backButton;
    @NonNull
    public final LinearLayout connectingContainer;
    @NonNull
    public final RelativeLayout deviceHeader;
    @NonNull
    public final Guideline guideline26;
    @NonNull
    public final Guideline guideline27;
    @NonNull
    public final Guideline guideline28;
    @NonNull
    public final Guideline guideline30;
    @NonNull
    public final Guideline guideline31;
    @NonNull
    public final Guideline guideline32;
    @NonNull
    public final Guideline guideline33;
    @NonNull
    public final Guideline guideline34;
    @NonNull
    public final Guideline guideline35;
    /**
     * Nested binding for the layout included inside connectingContainer; the subclass invalidates
     * it, checks it for pending work and executes it together with this binding.
     */
    @NonNull
    public final TextLayoutBinding connectingPlateView;
    @NonNull
    public final TextView label1;
    @NonNull
    public final TextView label2;
    @NonNull
    public final TextView label3;
    @NonNull
    public final TextView label4;
    @NonNull
    public final RelativeLayout relativeLayout;

    protected DeviceScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  ImageView backButton, LinearLayout connectingContainer, RelativeLayout deviceHeader,
                                  Guideline guideline26, Guideline guideline27, Guideline guideline28,
                                  Guideline guideline30, Guideline guideline31, Guideline guideline32,
                                  Guideline guideline33, Guideline guideline34, Guideline guideline35,
                                  TextLayoutBinding connectingPlateView, TextView label1, TextView label2,
                                  TextView label3, TextView label4, RelativeLayout relativeLayout
) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.connectingContainer = connectingContainer;
        this.deviceHeader = deviceHeader;
        this.guideline26 = guideline26;
        this.guideline27 = guideline27;
        this.guideline28 = guideline28;
        this.guideline30 = guideline30;
        this.guideline31 = guideline31;
        this.guideline32 = guideline32;
        this.guideline33 = guideline33;
        this.guideline34 = guideline34;
        this.guideline35 = guideline35;
        this.connectingPlateView = connectingPlateView;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.relativeLayout = relativeLayout;
    }

}
