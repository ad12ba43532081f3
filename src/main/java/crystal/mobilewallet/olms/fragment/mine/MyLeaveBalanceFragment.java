/*
 * Lists the user's leave types, each row with a meter of used leave against opening balance plus
 * the closing balance. On activity creation it asks the service for leave types with itself as
 * listener, and the refresh menu item runs a manual sync that then reloads with refresh set. The
 * sync and load paths share one progress dialog: each completion or failure path dismisses and
 * nulls it, and the null checks stop a second dialog from stacking. The adapter reads the shared
 * list directly, and the callbacks refill it in place.
 */
package crystal.mobilewallet.olms.fragment.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.util.Helper;
import crystal.mobilewallet.util.WalletContants;
import crystal.mobilewallet.view.MeterView;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLeaveBalanceFragment extends Fragment implements IRequestListener<List<LeaveType>> {
    private TextView textLastSync;

    private ListView listView;

    private ProgressDialog progressDialog;

    /**
     * Set by either callback and never reset, so once a first answer has arrived loadData shows no
     * loading dialog again, including on later refreshes.
     */
    private boolean requestCompleted;

    private Adapter adapter;

    private LeaveTypeService service;

    /**
     * Shared with the adapter; callbacks change its contents rather than replacing it, so the
     * adapter keeps seeing the current rows.
     */
    private ArrayList<LeaveType> list = new ArrayList<LeaveType>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new LeaveTypeService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Only refresh is offered; the shared menu's help action is hidden.
        MenuItem item = menu.findItem(R.id.action_help);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh)
            onRefershClicked();
        // Refresh is handled here, yet the item still passes to the superclass.
        return super.onOptionsItemSelected(item);
    };

    private void onRefershClicked() {
        Context context = getActivity().getApplicationContext();
        // On failure the dialog closes and a toast appears; on success the leave types reload with
        // refresh set and the last-sync text is updated.
        ManualSync sync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                showToast("Unable to refresh");
            }

            @Override
            protected void syncCompleted() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                loadData(true);
                fillLastSync();
            }
        };
        List<SyncTask> taskList = new ArrayList<SyncTask>();
        taskList.add(service.getSyncHelper().getSyncTask(context, sync, false));

        // Reuses a dialog that is already showing instead of opening another; the sync callbacks
        // dismiss it.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true, true);
        sync.start(taskList);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leave_balance_layout, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts before the adapter exists: if the service answers at once, the list fills
        // and the notify is skipped because the adapter is null, and the adapter created next
        // reads the filled list.
        loadData(false);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        fillLastSync();
    }

    private void fillLastSync() {
        Date date = service.getLastSync();

        // A null date means the leave types have never been synced.
        if (date == null)
            textLastSync.setText(R.string.not_yet_synced);
        else
            textLastSync.setText(Helper.formatLastSync(date));
    }

    public void loadData(boolean refresh) {
        // A loading dialog appears only when the service returns true and no callback has yet
        // arrived.
        if (service.getLeaveTypes(refresh, this)) {
            if (!requestCompleted) {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
                // Lets the user dismiss the loading dialog by touching outside it.
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    @Override
    public void onRequestCompleted(List<LeaveType> data) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Clearing first replaces the rows instead of appending duplicates on refresh.
        list.clear();
        list.addAll(data);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(String message) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // The old rows stay on screen and the service's message is shown in a dialog.
        DialogHelper.showDialog(getActivity(), null, message);
    }

    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;

        public Adapter() {
            super();
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every field below is set on each call; the short name is
            // cleared explicitly so a reused row keeps no old text.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.leavetype_list_item, parent, false);
            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);
            LeaveType o = (LeaveType) getItem(position);
            viewHolderMap.getTextView(R.id.text_decsription).setText(o.getLeaveDescription());
            MeterView meter = (MeterView) viewHolderMap.getView(R.id.meter);
            // The meter draws used against opening balance, for example 3 used of 12 opening.
            meter.setTotal(o.getOpeningBalance());
            meter.setValue(o.getUsedLeaves());
            meter.setValueText("Used");
            viewHolderMap.getTextView(R.id.text_balance).setText(
                    "Closing(" + WalletContants.LEAVE_BALANCE_FORMATTER.format(o.getClosingBalance()) + ")");
            if (o.getLeaveShortName() != null && o.getLeaveShortName().length() != 0) {
                // The short name is uppercased and padded, so "cl" shows as "  CL ".
                viewHolderMap.getTextView(R.id.text_shortName).setText("  " + o.getLeaveShortName().toUpperCase() + " ");
            } else
                viewHolderMap.getTextView(R.id.text_shortName).setText("");
            // Rows alternate colours, starting with the even colour at position 0.
            if (position % 2 == 0)
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            else
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            return convertView;
        }
    }
}
