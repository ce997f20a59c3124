// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not served): ViewModel, as the support library calls it.
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called when the owning ViewModelStore is cleared. */
    protected void onCleared() {
    }
}
