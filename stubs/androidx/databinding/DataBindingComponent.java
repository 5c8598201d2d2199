// Stand-in for the interface the data-binding compiler generates into every app that uses data
// binding (it is not in the served runtime): the app's binding adapters are all static, so the
// generated interface has no members; the first commit's *BindingImpl classes take it as a type.
package androidx.databinding;

public interface DataBindingComponent {
}
