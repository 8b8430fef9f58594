/*
 * Binds the device screen layout. The constructor maps the inflated view tree into a 20-slot
 * array, hands the slots to the parent's fields, registers the included plate layout as a child
 * binding and marks everything dirty. Later, executeBindings consumes the dirty bits under the
 * object lock and applies the asset font to the title and the four labels, then runs the child
 * binding's own pass. invalidateAll and hasPendingBindings cover both this binding and the child,
 * so pending work in either one counts.
 */
package beltarix.biomech.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltarix.biomech.Model.PlatformUtility.FontLoader;
import beltarix.biomech.R;

public class DeviceScreenBindingImpl extends DeviceScreenBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 6 (connectingContainer) hosts the connecting_smart_plate_view layout; its binding
        // lands in slot 7 and becomes connectingPlateView.
        includedLayouts = new ViewDataBinding.IncludedLayouts(20);
        includedLayouts.setIncludes(6,
                new String[] {"connecting_smart_plate_view"},
                new int[] {7},
                new int[] {R.layout.connecting_smart_plate_view});
        // Views located by resource id get slots 8 to 19; slots 0 to 6 (root, titleText, the four
        // labels and the container) are filled during mapping without this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.device_header, 8);
        sViewsWithIds.put(R.id.back_btn, 9);
        sViewsWithIds.put(R.id.relativeLayout, 10);
        sViewsWithIds.put(R.id.guideline26, 11);
        sViewsWithIds.put(R.id.guideline27, 12);
        sViewsWithIds.put(R.id.guideline28, 13);
        sViewsWithIds.put(R.id.guideline30, 14);
        sViewsWithIds.put(R.id.guideline31, 15);
        sViewsWithIds.put(R.id.guideline32, 16);
        sViewsWithIds.put(R.id.guideline33, 17);
        sViewsWithIds.put(R.id.guideline34, 18);
        sViewsWithIds.put(R.id.guideline35, 19);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * All bits are set, so the binding reads as pending until the constructor's invalidateAll
     * narrows the value to 0x2.
     */
    private long dirtyFlags = -1;

    public DeviceScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, includedLayouts, sViewsWithIds));
    }

    private DeviceScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (android.widget.ImageView) bindings[9]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[8]
                , (androidx.constraintlayout.widget.Guideline) bindings[11]
                , (androidx.constraintlayout.widget.Guideline) bindings[12]
                , (androidx.constraintlayout.widget.Guideline) bindings[13]
                , (androidx.constraintlayout.widget.Guideline) bindings[14]
                , (androidx.constraintlayout.widget.Guideline) bindings[15]
                , (androidx.constraintlayout.widget.Guideline) bindings[16]
                , (androidx.constraintlayout.widget.Guideline) bindings[17]
                , (androidx.constraintlayout.widget.Guideline) bindings[18]
                , (androidx.constraintlayout.widget.Guideline) bindings[19]
                , (beltarix.biomech.binding.TextLayoutBinding) bindings[7]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.RelativeLayout) bindings[10]
        );
        // Clears the tags that mapping used to find these views, leaving the tags free for other
        // code.
        this.connectingContainer.setTag(null);
        setContainedBinding(this.connectingPlateView);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[1];
        this.titleText.setTag(null);
        this.label1.setTag(null);
        this.label2.setTag(null);
        this.label3.setTag(null);
        this.label4.setTag(null);
        setRootTag(root);
        // Sets the font bit and requests the first rebind; without this call the fonts would never
        // be applied.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing in one locked step means an invalidation that arrives during the
        // pass sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Only invalidateAll (or the initial -1) sets 0x2, so the fonts are reapplied once per
        // full invalidation, not on every pass.
        if ((dirtyFlags & 0x2L) != 0) {
                FontLoader.setFontFromAsset(this.titleText, "VeneerTwo.otf");
                FontLoader.setFontFromAsset(this.label1, "VeneerTwo.otf");
                FontLoader.setFontFromAsset(this.label2, "VeneerTwo.otf");
                FontLoader.setFontFromAsset(this.label3, "VeneerTwo.otf");
                FontLoader.setFontFromAsset(this.label4, "VeneerTwo.otf");
        }
        // Runs on every pass, even when no local bit was set, so the child's own pending work
        // still gets done.
        ViewDataBinding.executeBindingsOn(connectingPlateView);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (connectingPlateView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x2L;
        }
        connectingPlateView.invalidateAll();
        requestRebind();
    }
    private final android.widget.TextView titleText;

}
