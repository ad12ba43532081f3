/*
 * Lists the policies fetched through EIPService and opens the one the user taps. getAllPolicies
 * and DownloadPolicy return a boolean and report their result through IRequestListener callbacks.
 * requestCompleted records whether a callback has already run, so a progress dialog appears only
 * when the call returns true and no result has arrived yet. The fragment is the listener for the
 * policy list: on success it replaces policylist and redraws, and on failure it shows the message
 * in a dialog. Downloads use their own anonymous listener, which opens the file in a viewer app.
 */
package crystal.mobilewallet.eip.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobilewallet.R;
import crystal.mobilewallet.eip.beans.Policy;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.util.DialogHelper;
import crystal.util.FileTypeHelper;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;
import crystal.webservice.IRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EIPPoliciesFragment extends Fragment implements IRequestListener<List<Policy>>, AdapterView.OnItemClickListener {
    private NoRecordListView policy_list;
    private ArrayList<Policy> policylist = new ArrayList<Policy>();
    private PoliciesAdapter adapter;
    private EIPService service;
    /**
     * Dialog shown while a policy file downloads; it is separate from progressDialog, which covers
     * loading the list.
     */
    private ProgressDialog dialog;
    protected ProgressDialog progressDialog;
    /**
     * Reset before each request and set by every callback. If a callback runs during the service
     * call itself, the flag is already true when checked, and no dialog is opened.
     */
    private boolean requestCompleted = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        service = new EIPService(getActivity());
        adapter = new PoliciesAdapter(getActivity());
        policy_list.setAdapter(adapter);
        loadData(false);
        policy_list.setOnItemClickListener(this);
    }

    /**
     * refresh is passed straight to the service: false on first display, true from the refresh
     * menu item.
     */
    public void loadData(boolean refresh) {
        requestCompleted = false;
        if (service.getAllPolicies(refresh, this) && requestCompleted == false) {

            // Reuses an open loading dialog, so repeated refreshes do not stack dialogs.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
            }
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    ;

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    ;

    private void onRefershClicked() {
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eip_policies_layout, container, false);
        policy_list = (NoRecordListView) view.findViewById(R.id.list);
        return view;
    }

    public class PoliciesAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PoliciesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return policylist.size();
        }

        @Override
        public Object getItem(int position) {
            return policylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;


            if (convertView == null) {
                view = inflater.inflate(R.layout.eip_list_item, parent, false);
            } else {
                view = convertView;
            }

            Policy policy = (Policy) getItem(position);
            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            TextView textView = viewHolderMap.getTextView(R.id.list_item);
            // Concatenating with an empty string turns the policy name into text whatever its
            // type.
            textView.setText("" + policy.getPolicyName());

            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }


            return view;
        }

    }

    @Override
    public void onRequestCompleted(List<Policy> data) {
        // Set before the dialog is dismissed so that the check in loadData skips the dialog when
        // the result arrives synchronously.
        requestCompleted = true;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The list is refilled in place because the adapter keeps a reference to this same
        // instance.
        policylist.clear();

        policylist.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(String message) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // A failure can arrive after the fragment has left its activity, so the dialog is shown
        // only while one is attached.
        if (getActivity() != null)
            DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Policy whose download is in progress, compared by reference; a callback treats its result as
     * current only while this still points to its policy.
     */
    Policy lastPolicy = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Policy requestPolicy = (Policy) adapter.getItem(position);

        // Ignore repeated clicks on the policy that is already being downloaded
        if (lastPolicy != requestPolicy) {
            lastPolicy = requestPolicy;
            requestCompleted = false;

            if (service.DownloadPolicy(requestPolicy, new IRequestListener<File>() {
                @Override
                public void onRequestFailed(String message) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    // For example, if policy A is tapped and then B before A finishes, A's
                    // callback sees lastPolicy as B. It closes the dialog and drops its own result
                    // without showing a message or a viewer.
                    if (lastPolicy == requestPolicy) {
                        DialogHelper.showDialog(getActivity(), null, message);
                    }
                    lastPolicy = null;
                    requestCompleted = true;
                }

                @Override
                public void onRequestCompleted(File data) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    if (lastPolicy == requestPolicy) {
                        try {
                            // Opens the downloaded file with an intent built from its type. If no
                            // installed app can handle it, a toast is shown instead of failing.
                            startActivity(FileTypeHelper.getIntentForFile(data));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "No app installed to view the policy", Toast.LENGTH_LONG).show();
                        }
                    }
                    requestCompleted = true;
                    lastPolicy = null;
                }
            })) {
                // The download dialog is not cancellable. It is shown only when the service
                // accepted the request and no callback has yet run.
                if (requestCompleted == false) {
                    dialog = ProgressDialog.show(getActivity(), requestPolicy.getPolicyName(), "Downloading...", true);
                }
            }
        }
    }
}
