/*
 * Builds a Context for a view from the materialThemeOverlay style, read from the view's attributes
 * or its default style. When that style is set and is not already the context's theme, the context
 * is wrapped in a ContextThemeWrapper for it. Any android:theme or app theme from the same
 * attributes is then applied on top with force, so its values win.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayHelper {

    private static final int[] themeOverlayAttrs = {android.R.attr.theme, R.attr.theme};
    private static final int[] wrapperAttrs = {R.attr.materialThemeOverlay};

    /**
     * android:theme at index 0 takes precedence. The app theme attribute at index 1 is used only
     * when the first is unset, and 0 means neither is set.
     */
    private static int readThemeOverlayId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, themeOverlayAttrs);
        int resourceId = typedArray.getResourceId(0, 0);
        int resourceId2 = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return resourceId == 0 ? resourceId2 : resourceId;
    }

    private static int readWrapperStyleId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, wrapperAttrs, defStyleAttr, defStyleRes);
        int resourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resourceId;
    }

    public static Context createThemedContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int wrapperStyleId = readWrapperStyleId(context, attributeSet, defStyleAttr, defStyleRes);
        // Equals 1 when the context is already a wrapper whose theme is this same overlay, so
        // repeated calls do not stack wrappers.
        int alreadyWrapped = (!(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper) context).getThemeResId() != wrapperStyleId) ? 0 : 1;
        if (wrapperStyleId == 0 || alreadyWrapped != 0) {
            return context;
        }
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, wrapperStyleId);
        int themeOverlayId = readThemeOverlayId(context, attributeSet);
        if (themeOverlayId != 0) {
            contextThemeWrapper.getTheme().applyStyle(themeOverlayId, true);
        }
        return contextThemeWrapper;
    }
}
