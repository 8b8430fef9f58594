// Stand-in for the mapper the data binding compiler generates for the app
// (androidx.databinding.DataBinderMapperImpl): picks the app's binding class by the layout's root
// tag.
package androidx.databinding;

import android.view.View;

import beltarix.biomech.binding.DeviceScreenBindingImpl;
import beltarix.biomech.binding.TextLayoutBindingImpl;

class DataBinderMapperImpl {
    /**
     * layoutId is ignored here; the generated mapper looks the layout up by it.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = view.getTag();
        if ("layout/platform_main_0".equals(tag)) return new DeviceScreenBindingImpl(bindingComponent, view);
        if ("layout/connecting_smart_plate_view_0".equals(tag)) return new TextLayoutBindingImpl(bindingComponent, view);
        throw new IllegalArgumentException("No binding for the layout tag " + tag);
    }
}
