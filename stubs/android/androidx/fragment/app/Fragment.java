/*
 * Stand-in for androidx.fragment's Fragment (not served by the registry reached here): the
 * framework's android.app.Fragment.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
