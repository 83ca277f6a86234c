/*
 * Stand-in for androidx.fragment's DialogFragment (not served by the registry reached here): the
 * framework's android.app.DialogFragment.
 */
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
