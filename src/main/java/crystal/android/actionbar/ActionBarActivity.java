package crystal.android.actionbar;

/**
 * Library base of the app's action-bar activities (BaseActivity, LoginActivity), on the support
 * library's ActionBarActivity.
 */
public class ActionBarActivity extends android.support.v7.app.ActionBarActivity {
}
