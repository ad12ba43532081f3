/*
 * Shows a settings entry that starts data synchronization, either for one synced class named in
 * the XML attributes or, with the sync-all flag, for every sync task. A tap on the row, or a
 * choice from the icon's Sync/Reset popup, builds a list of SyncTask objects and hands it to a
 * ManualSync whose callbacks restore the summary. The isSynchronizing flag is shared by both click
 * paths and by onBindView, so a running sync blocks new starts and survives view rebinding.
 * Per-class entries register with a hosting SettingsActivity, and a successful sync-all run asks
 * that activity to refresh them.
 */
package crystal.mobilewallet.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.WalletSyncService;
import crystal.util.ClassHelper;
import crystal.util.Constants;
import crystal.util.ScreenHelper;
import crystal.webservice.beans.Post;
import crystal.webservice.service.SyncHelper;
import crystal.webservice.service.SyncTask;
import crystal.webservice.service.annotation.Sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncPreference extends Preference implements View.OnClickListener {
    private ProgressBar progressBar;
    private ImageView imageSync;
    /**
     * Synced class resolved from the first styleable attribute; stays null when the attribute is
     * absent or cannot be resolved.
     */
    private Class<?> kclass;
    /**
     * Set only once a non-empty task list is started and cleared only in the ManualSync callbacks,
     * so it spans the whole asynchronous run.
     */
    private boolean syncAll, isSynchronizing = false;
    private ListPopupWindow popup;

    public SyncPreference(Context context) {
        super(context);
        init(context, null);
    }

    public SyncPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SyncPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * attrs is null only for the one-argument constructor, which leaves kclass null and syncAll
     * false.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SyncPreference);
            try {
                // Any failure while resolving the class is swallowed, so a bad attribute leaves
                // kclass null.
                kclass = ClassHelper.getClass(arr.getString(0));
            } catch (Exception ex) { }
            syncAll = arr.getBoolean(1, false);
            arr.recycle();
        }
        setWidgetLayoutResource(R.layout.sync_preference_layout);
        // Runs during construction, before any view is bound, so the summary shows the stored
        // last-sync text from the start.
        setSummary(getLastSync());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The view references are replaced on every bind; onClick and hideProgress check them for
        // null because they may run before the first bind.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imageSync = (ImageView) view.findViewById(R.id.imageSync);

        progressBar.setVisibility(View.INVISIBLE);
        // The sync-all entry hides the icon, so only per-class entries offer the Sync/Reset popup.
        if (syncAll)
            imageSync.setVisibility(View.GONE);
        else
            imageSync.setVisibility(View.VISIBLE);
        imageSync.setOnClickListener(this);

        // Restores the progress state after a rebind while a sync is still running.
        if (isSynchronizing) {
            progressBar.setVisibility(View.VISIBLE);
            setSummary("Synchronizing...");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClick() {
        if (isSynchronizing)
            return;
        // The application context is passed to the task factories, while ManualSync gets the
        // preference's own context.
        Context context = getContext().getApplicationContext();

        // Both callbacks clear the flag before hideProgress, so a later rebind keeps the summary
        // they set instead of the progress state.
        ManualSync sync = new ManualSync(getContext()) {
            @Override
            protected void syncFailed() {
                isSynchronizing = false;
                hideProgress("Failed");
            }

            @Override
            protected void syncCompleted() {
                isSynchronizing = false;
                hideProgress(null);
            }
        };

        List<SyncTask> tasks = new ArrayList<SyncTask>();
        if (syncAll) {
            tasks.addAll(Post.getSyncTasks(sync, sync));
            tasks.addAll(ManualSync.getAllSyncTask(context, sync, false));
        } else {
            // A per-class entry whose class could not be resolved does nothing.
            if (kclass == null)
                return;

            SyncHelper<?> helper = WalletSyncService.getSyncHelper(context, kclass);
            SyncTask task = helper.getSyncTask(context, sync, false);
            // A null task from the helper leaves the list empty, so nothing starts.
            if (task != null)
                tasks.add(task);
        }

        // With no tasks the flag, summary and progress bar stay unchanged, so no callback is
        // needed to reset them.
        if (tasks.size() > 0) {
            isSynchronizing = true;
            setSummary("Synchronizing...");
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            sync.start(tasks);
        }
    }

    @Override
    protected void onAttachedToActivity() {
        if (getContext() instanceof SettingsActivity && !syncAll)
            ((SettingsActivity)getContext()).onSyncPreferenceAdded(this);
        super.onAttachedToActivity();
    }

    /**
     * A non-null summary is a failure message and is shown as is; null means success and shows the
     * stored last-sync text.
     */
    protected void hideProgress(String summary) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (summary != null)
            setSummary(summary);
        else {
            setSummary(getLastSync());
            // Only the sync-all entry refreshes the others, since its run may have updated every
            // per-class timestamp.
            if (syncAll && getContext() instanceof SettingsActivity)
                ((SettingsActivity)getContext()).refreshSyncPreferences();
        }
    }

    /**
     * Reads the timestamp stored under the annotation's syncID plus "_LastSync"; for a syncID of
     * "X" the key is "X_LastSync". A stored 0 or a missing key gives "Not Synced". A class without
     * the annotation gives "Unknown", and so does a null kclass, whose NullPointerException is
     * caught here.
     */
    private CharSequence getLastSync() {
        if (syncAll) {
            return "Tap to sync all";
        } else {
            try {
                Sync sync = kclass.getAnnotation(Sync.class);
                if (sync != null) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    long time = pref.getLong(sync.syncID() + "_LastSync", 0);
                    if (time == 0)
                        return "Not Synced";
                    return Constants.MMM_DD_YYYY_HH_MM_12_HOURS.format(new Date(time));
                }
            } catch (Exception ex) {
                Log.e("Error", "Error", ex);
            }
            return "Unknown";
        }
    }

    /**
     * Lets the hosting activity redraw the timestamp after syncs it runs itself.
     */
    public void reloadSummary() {
        setSummary(getLastSync());
    }

    @Override
    public void onClick(View v) {
        if (isSynchronizing)
            return;
        // The isSynchronizing guard above keeps a new popup from opening during a run, so a reset
        // cannot hit a class that is syncing.
        popup = new ListPopupWindow(getContext(), null, R.attr.popupMenuStyle);
        popup.setAnchorView(v);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.abc_popup_menu_item_layout, R.id.title,
                new String[] { "Sync", "Reset" }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Each row is inflated from a menu-item layout that includes a shortcut view,
                // which is hidden because these items have no shortcuts.
                view.findViewById(R.id.shortcut).setVisibility(View.GONE);
                return view;
            }
        };
        popup.setAdapter(adapter);
        // 150 dp is converted to pixels so the popup is the same physical width on every screen
        // density.
        popup.setWidth(ScreenHelper.getDPToPixel(getContext(), 150));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                popup = null;
                // Position 0 is "Sync" and position 1 is "Reset", which resets the helper's state
                // and then syncs through the same path as a row tap.
                if (position == 0)
                    onClick();
                else {
                    SyncHelper<?> helper = WalletSyncService.getSyncHelper(getContext(), kclass);
                    helper.reset();
                    onClick();
                }
            }
        });
        popup.show();
    }
}
