/*
 * Stand-in for the DataBindingComponent that the data-binding compiler generates (not run here): it
 * would hold the app's instance binding adapters, and the app has none, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
