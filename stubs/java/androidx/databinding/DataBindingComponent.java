// Stand-in for androidx.databinding.DataBindingComponent (AndroidX Data Binding): the app has no
// binding adapters, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
