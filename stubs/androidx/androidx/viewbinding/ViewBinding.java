/*
 * Stand-in for androidx.viewbinding:viewbinding (not served by a registry here): only the member
 * that the app's generated bindings call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one layout. */
public interface ViewBinding {
    /** The outermost view of the layout. */
    @NonNull
    View getRoot();
}
