// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment): keeps the fragments its
// activity shows and runs their lifecycle along with the activity's.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Attaches the fragment, adds the view it creates to the container and catches it up. */
    void add(ViewGroup container, Fragment fragment) {
        fragments.add(fragment);
        fragment.host = activity;
        // No onCreate, onViewCreated or onStart calls here, unlike the AndroidX lifecycle.
        fragment.onAttach(activity);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null) container.addView(fragment.view);
        if (resumed) fragment.onResume();
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : fragments) fragment.onResume();
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment fragment : fragments) fragment.onPause();
    }

    void dispatchDestroy() {
        for (Fragment fragment : fragments) {
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();
            fragment.host = null;
        }
        fragments.clear();
    }
}
