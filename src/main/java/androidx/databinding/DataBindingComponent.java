package androidx.databinding;

/**
 * The app's binding component. Its bindings use only static binding adapters, so it names no
 * adapter instance.
 */
public interface DataBindingComponent {
}
