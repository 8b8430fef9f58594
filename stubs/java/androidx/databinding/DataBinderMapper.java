// Stand-in for androidx.databinding.DataBinderMapper (AndroidX Data Binding runtime): the type of
// the mapper the data binding compiler generates for the app.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
