package android.support.v4.app;

/**
 * The FragmentActivity that plugin fragment activities extend.
 */
public class CompatFragmentActivity extends FragmentActivity {
}
