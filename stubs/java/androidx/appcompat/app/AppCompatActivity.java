// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat): the app uses only
// what it inherits from FragmentActivity and Activity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
