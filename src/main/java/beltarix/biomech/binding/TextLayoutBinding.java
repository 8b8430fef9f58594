/*
 * Gives typed access to a small text layout's label and its container; the protected constructor
 * stores the two views a subclass takes from the mapped layout and passes the rest to
 * ViewDataBinding.
 */
package beltarix.biomech.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TextLayoutBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView textView105;

    protected TextLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView textView105, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView105 = textView105;
        this.container = container;
    }

}
