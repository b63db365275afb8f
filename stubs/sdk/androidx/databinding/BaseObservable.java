// Stand-in for AndroidX Data Binding's androidx.databinding.BaseObservable (the data binding
// runtime is served by no registry reachable here): the app's ChangePasswordRepo only extends it.
package androidx.databinding;

public class BaseObservable {
}
