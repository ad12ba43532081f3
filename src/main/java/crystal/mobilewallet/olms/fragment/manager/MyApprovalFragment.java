/*
 * Shows a manager the pending leave, permission, on-duty and regularization requests of
 * subordinates, and lets the manager approve, forward, reject with a reason or set a reminder for
 * each one. Loading goes through MyApprovalService, which calls back onRequestCompleted. That
 * callback fills approvals, builds the Adapter and the action-bar filter, and show copies the
 * chosen subset into filtered, which is the list the Adapter reads. Row buttons call the matching
 * service and then drop the item from both lists while the shifting rows animate. Arguments
 * carrying one request id switch the screen to a single-request mode with no filter spinner and no
 * refresh menu.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import crystal.base.Fragment;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.MyApproval;
import crystal.mobilewallet.R;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.olms.beans.DRequestTypeEnum;
import crystal.mobilewallet.olms.beans.EntryTypeEnum;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.RequestStatusEnum;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.olms.reminder.ReminderBroadcastReceiver;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.service.ManualSync;
import crystal.mobilewallet.service.MyApprovalService;
import crystal.mobilewallet.util.Helper;
import crystal.util.Constants;
import crystal.util.DialogHelper;
import crystal.util.Util;
import crystal.util.ViewHolderMap;
import crystal.views.NoRecordListView;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the action-bar list-navigation listener, so spinner picks reach show. It is also the
 * load listener handed to MyApprovalService, so results arrive in onRequestCompleted.
 */
public class MyApprovalFragment extends Fragment implements ActionBar.OnNavigationListener, IRequestListener<List<MyApproval>> {
    /**
     * The SHOW_ values equal the spinner positions built in setupAdater: All, Leave, Permission,
     * On Duty, then Regularization Request. This lets onNavigationItemSelected pass the position
     * straight to show.
     */
    public static final int SHOW_ALL = 0;
    public static final int SHOW_LEAVE = 1;
    public static final int SHOW_PERMISSION = 2;
    public static final int SHOW_ONDUTY = 3;
    public static final int SHOW_DEVIATION = 4;

    /**
     * Bundle keys written by the three create factories and read back in onCreate; each factory
     * writes exactly one of them.
     */
    private static final String LEAVE_ID = "LeaveId";
    /**
     * Besides being the fifth spinner label, this text is the reject dialog title for
     * regularizations and the tag given to the regularization alarm.
     */
    private static final String REGULARIZATION_REQUEST = "Regularization Request";
    private static final String DEVIATION_REQUEST_ID = "DeviationRequestId";
    private static final String PERMISSION_ONDUTY_ID = "PermissionOndutyId";
    /**
     * Holds every request from the last load. filtered is the subset for the current filter and is
     * what the Adapter counts and indexes, so adapter positions always refer to filtered, not
     * approvals.
     */
    private List<MyApproval> approvals = new ArrayList<MyApproval>();
    private List<MyApproval> filtered = new ArrayList<MyApproval>();
    private View view;
    private NoRecordListView list;
    private Adapter adapter;
    /**
     * Filter last passed to show. It starts at SHOW_ALL (0) and is reapplied by onRequestCompleted
     * after each reload.
     */
    private int currentList;
    private TextView textLastSync;
    /**
     * Non-null only while a refresh runs. Both sync callbacks dismiss it and reset it to null, so
     * the next refresh creates a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Overwritten from settings each time a permission or on-duty reminder icon is tapped.
     */
    private boolean managerNotify = true;
    /**
     * -1 means no id was passed. A value other than -1 in any of these three ids puts the fragment
     * in single-request mode.
     */
    private int leaveId = -1;
    private int permissionOndutyId = -1;
    private int deviationRequestId = -1;
    /**
     * Read from the login. Any value other than DRequestTypeEnum.NO adds the Regularization
     * Request entry to the filter spinner.
     */
    private DRequestTypeEnum deviationRequest;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no login singleton the whole block is skipped, so all ids stay -1 and the options
        // menu is never enabled.
        Login login = Login.getSingleton();
        if (login != null) {
            this.deviationRequest = login.getdRequestStatus();
            // Each key is checked separately. For example, createPermissionOndutyFragment(42)
            // leaves leaveId and deviationRequestId at -1 and sets permissionOndutyId to 42.
            if ((getArguments() != null) && getArguments().containsKey(LEAVE_ID)) {
                this.leaveId = getArguments().getInt(LEAVE_ID);
            }
            if ((getArguments() != null) && getArguments().containsKey(PERMISSION_ONDUTY_ID)) {
                this.permissionOndutyId = getArguments().getInt(PERMISSION_ONDUTY_ID);
            }
            if ((getArguments() != null) && getArguments().containsKey(DEVIATION_REQUEST_ID)) {
                this.deviationRequestId = getArguments().getInt(DEVIATION_REQUEST_ID);
            }
            // Only the full list gets the refresh menu; single-request screens show none.
            if ((leaveId == -1) && (permissionOndutyId == -1) && (deviationRequestId == -1)) {
                this.setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The shared refresh menu resource carries a help item, which this screen hides.
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            this.onRefershClicked();
        }
        // The refresh tap is not consumed here, so the superclass still sees every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Syncs subordinate leave, permission/on-duty and deviation data with the server, then reloads
     * the list and the last-sync label.
     */
    private void onRefershClicked() {
        // The application context feeds the services and sync tasks, while the progress dialog
        // below needs the activity itself.
        Context context = this.getActivity().getApplicationContext();
        // Both callbacks dismiss the progress dialog, but only completion reloads. It does so only
        // while the fragment is still attached, because loadApprovalsAsync and fillLastSync need
        // the activity.
        ManualSync sync = new ManualSync(this.getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                MyApprovalFragment.this.showToast("Unable to refresh");
            }

            @Override
            protected void syncCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                if (getActivity() != null) {
                    loadApprovalsAsync();
                    fillLastSync();
                }
            }
        };
        // One task per request kind. All three receive the same ManualSync instance, whose
        // callbacks are defined above.
        List<SyncTask> taskList = new ArrayList<SyncTask>();
        taskList.add(new LeaveRequestService(context).getSubordinateLeaveSyncHelper().getSyncTask(context, sync, false));
        taskList.add(new PermissionOnDutyService(context).getSubordinatePODSyncHelper().getSyncTask(context, sync, false));
        taskList.add(new DeviationService(context).getSubDeviationRequestSyncHelper().getSyncTask(context, sync, false));
        // A dialog still showing from an earlier tap is reused rather than stacking a second one.
        // The last argument makes it cancelable by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, "Refreshing...", true, true);
        }
        sync.start(taskList);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_approval_list, container, false);
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        // The last-sync label is hidden for a single leave or permission/on-duty request. A single
        // deviation request still shows it.
        if ((leaveId != -1) || (permissionOndutyId != -1)) {
            textLastSync.setVisibility(View.GONE);
        }
        // setupView has to run here, before onActivityCreated, because loadApprovalsAsync uses
        // progressBar and list.
        this.setupView();
        return view;
    }

    /**
     * Sends the decision for one request to the service matching its runtime type, then removes
     * its row. A null reject reason, as with approve and forward, is sent as an empty string. A
     * row view is animated out; with no view, the item is removed by its filtered position, so
     * position 3 removes filtered.get(3).
     */
    protected void onApproval(View view, int position, MyApproval approval, RequestStatusEnum status, String rejectReason) {
        Object data = approval.getRequest();
        if (data instanceof SubordinatesLeaveRequest) {
            SubordinatesLeaveRequest leave = (SubordinatesLeaveRequest) data;
            // status.getKey() is the status code the service receives.
            new LeaveRequestService(getActivity()).ApproveOrRejectLeave(leave, status.getKey(), rejectReason == null ? "" : rejectReason);
        } else if (data instanceof SubordinatesPermissionOnDuty) {
            SubordinatesPermissionOnDuty pod = (SubordinatesPermissionOnDuty) data;
            // Permission and on-duty share one service call, with the entry type passed to tell
            // them apart.
            new PermissionOnDutyService(getActivity()).ApproveOrRejectPOD(pod, status.getKey(), rejectReason == null ? "" : rejectReason, pod.getEntryType());
        } else if (data instanceof SubordinatesDeviationRequest) {
            SubordinatesDeviationRequest dev = (SubordinatesDeviationRequest) data;
            new DeviationService(getActivity()).ApproveOrRejectDeviation(dev, status.getKey(), rejectReason == null ? "" : rejectReason);
        }
        if (view != null) {
            animateRemoval(list, view);
        } else {
            adapter.remove(adapter.getItem(position));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the list hidden behind the progress bar until the first load answers. The empty
     * no-record message stops any empty-state text from showing before data exists; show later
     * sets the real message.
     */
    private void setupView() {
        list = (NoRecordListView) view.findViewById(R.id.list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        list.setOddEvenColor(false);
        list.setDividerHeight(0);
        list.setNoRecordMessage("");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has built the views it uses.
        this.loadApprovalsAsync();
        this.fillLastSync();
    }

    /**
     * Shows the progress bar, then asks the service for either one request or all of them. The
     * answer arrives in onRequestCompleted because this fragment is the listener. The ids are
     * tested in the order leave, permission/on-duty, deviation, so only the first one that is not
     * -1 is used.
     */
    private void loadApprovalsAsync() {
        this.progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        list.setNoRecordTextVisibility(View.GONE);
        MyApprovalService service = new MyApprovalService(getActivity());
        if (this.leaveId != -1) {
            service.loadApprovals(this, MyApprovalService.LoadType.LEAVE, this.leaveId);
        } else if (this.permissionOndutyId != -1) {
            service.loadApprovals(this, MyApprovalService.LoadType.PERMISSION_ONDUTY, this.permissionOndutyId);
        } else if(this.deviationRequestId !=-1){
            service.loadApprovals(this, MyApprovalService.LoadType.DEVIATION_REQUEST, this.deviationRequestId);
        }else {
            // Passing -1 as the id asks for no single request.
            service.loadApprovals(this, MyApprovalService.LoadType.ALL, -1);
        }
    }

    /**
     * Shows the oldest of the three subordinate sync times, so the label never reports more
     * freshness than the stalest kind has. If any kind has never synced, the not-yet-synced text
     * is shown instead.
     */
    private void fillLastSync() {
        Date leaveLastSync = new LeaveRequestService(getActivity()).getSubordinateLeaveLastSync();
        Date podLastSync = new PermissionOnDutyService(getActivity()).getSubordinatePODLastSync();
        Date deviationLastSync = new DeviationService(getActivity()).getSubDeviationRequestLastSync();
        if ((leaveLastSync == null) || (podLastSync == null) || (deviationLastSync == null)) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            // Example: leave at 10:00, permission/on-duty at 09:30 and deviation at 11:00 gives
            // 09:30.
            Date lastSync = new Date(Math.min(Math.min(leaveLastSync.getTime(), podLastSync.getTime()), deviationLastSync.getTime()));
            textLastSync.setText(Helper.formatLastSync(lastSync));
        }
    }

    /**
     * Creates a new Adapter over filtered each time data arrives, swaps the progress bar for the
     * list and sets up the filter. It does nothing once the activity is gone or finishing, since
     * the views and action bar are no longer usable then.
     */
    protected void setupAdater() {
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            this.adapter = new Adapter(getActivity());
            list.setAdapter(this.adapter);
            this.progressBar.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            list.setNoRecordTextVisibility(View.VISIBLE);
            // In full-list mode the action bar becomes a drop-down whose positions map to the
            // SHOW_ constants. In single-request mode every loaded item is shown unfiltered.
            if ((leaveId == -1) && (permissionOndutyId == -1) && (deviationRequestId==-1)) {
                BaseActivity activity = ((BaseActivity) MyApprovalFragment.this.getActivity());
                // This local adapter belongs to the spinner and shadows the list's adapter field.
                ArrayAdapter<String> adapter;
                // With DRequestTypeEnum.NO the spinner has only four entries, so SHOW_DEVIATION
                // cannot be picked from it.
                if (deviationRequest != DRequestTypeEnum.NO) {
                    adapter = new ArrayAdapter<String>(activity, R.layout.actionbar_spinner_selected, new String[]{"All",
                            "Leave", "Permission", "On Duty", REGULARIZATION_REQUEST});
                } else {
                    adapter = new ArrayAdapter<String>(activity, R.layout.actionbar_spinner_selected, new String[]{"All",
                            "Leave", "Permission", "On Duty"});
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                // Wide screens keep the title beside the spinner; narrow ones drop it to make
                // room.
                if (activity.isLargeScreen()) {
                    actionBar.setDisplayShowTitleEnabled(true);
                } else {
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                actionBar.setListNavigationCallbacks(adapter, MyApprovalFragment.this);
                // Starts the spinner at All, position 0.
                actionBar.setSelectedNavigationItem(0);
            } else {
                show(SHOW_ALL);
            }
        }
    }

    /**
     * Asks for a rejection reason in a dialog titled with the request kind, and sends the
     * rejection only when the reason is not blank. The dialog cannot be closed by back or by an
     * outside touch, only by its Cancel button or a successful reject.
     */
    protected void onReject(final int position, final MyApproval approval, final RequestStatusEnum status, final String type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(type);
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.approval_popup, null, false);
        final EditText editRejectReason = (EditText) view.findViewById(R.id.editRejectReason);
        builder.setView(view);
        builder.setNegativeButton("Cancel", null);
        // The empty handler only makes the button exist; its real listener is set once the dialog
        // is shown.
        builder.setPositiveButton("Reject " + type, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        // getButton returns the button only after the dialog has been shown, so the listener swap
        // has to follow show.
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        final Object entrys = approval.getRequest();
        // Replaces the positive button handler so the dialog stays open until a reason is entered
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewToRemove = null;
                // Converts the adapter position to an index among the visible children: position
                // 12 with first visible position 9 gives child 2. If the row is past the visible
                // children, the view stays null and onApproval removes the item by position
                // instead of animating it.
                int viewPosition = position - list.getFirstVisiblePosition();
                if (viewPosition < list.getChildCount()) {
                    viewToRemove = list.getChildAt(viewPosition);
                }
                String rejectReason = editRejectReason.getText().toString();
                // A reason made only of spaces counts as empty.
                if (rejectReason.trim().length() > 0) {
                    // call service
                    if (entrys instanceof SubordinatesLeaveRequest) {
                        onApproval(viewToRemove, position, approval, status, rejectReason);
                    } else if (entrys instanceof SubordinatesPermissionOnDuty) {
                        onApproval(viewToRemove, position, approval, status, rejectReason);
                    } else {
                        onApproval(viewToRemove, position, approval, status, rejectReason);
                    }
                    // The dialog is dismissed only on success. After the empty-reason toast it
                    // stays open for another try.
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Enter the reason for rejection", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
    }

    /**
     * Top pixel of each visible row before a removal, keyed by stable item id. It is filled and
     * cleared within a single animateRemoval pass.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
    /**
     * Milliseconds each shifting row takes to slide into place.
     */
    private static final int MOVE_DURATION = 150;

    /** Removes the item shown by the given view and animates the remaining
     * visible views from their old positions to their new positions in the list.
     * @param listview
     * @param viewToRemove */
    private void animateRemoval(final ListView listview, View viewToRemove) {
        // A null or detached view cannot be animated, so the list is only re-enabled and
        // refreshed.
        if ((viewToRemove == null) || (viewToRemove.getParent() == null)) {
            listview.setEnabled(true);
            adapter.notifyDataSetChanged();
        } else {
            // Records where every other visible row sits now, so after the layout changes each row
            // can slide from its old top to its new one. This matching relies on item ids staying
            // the same across the removal, which hasStableIds declares.
            int firstVisiblePosition = listview.getFirstVisiblePosition();
            for (int i = 0; i < listview.getChildCount(); ++i) {
                View child = listview.getChildAt(i);
                if (child != viewToRemove) {
                    int position = firstVisiblePosition + i;
                    long itemId = adapter.getItemId(position);
                    mItemIdTopMap.put(itemId, child.getTop());
                }
            }
            // Delete the item from the adapter
            int position = listview.getPositionForView(viewToRemove);
            // The position comes from the row view itself rather than a captured index, so the
            // removed item is the one shown by the animated row.
            adapter.remove(adapter.getItem(position));
            // The new layout exists only at the next pre-draw, so the offsets are computed there,
            // before that frame is drawn.
            final ViewTreeObserver observer = listview.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed at once so the listener handles only this one layout pass.
                    observer.removeOnPreDrawListener(this);
                    boolean firstAnimation = true;
                    int firstVisiblePosition = listview.getFirstVisiblePosition();
                    for (int i = 0; i < listview.getChildCount(); ++i) {
                        final View child = listview.getChildAt(i);
                        int position = firstVisiblePosition + i;
                        long itemId = adapter.getItemId(position);
                        // null means the row was not on screen before the removal, so it has just
                        // come into view.
                        Integer startTop = mItemIdTopMap.get(itemId);
                        int top = child.getTop();
                        if (startTop != null) {
                            // startTop is unboxed for this comparison. Example: a row that was at
                            // top 300 and now lies at 200 gets translationY 100, so it first
                            // appears where it was and then slides up to 0 over MOVE_DURATION.
                            if (startTop != top) {
                                int delta = startTop - top;
                                ViewHelper.setTranslationY(child, delta);
                                ViewPropertyAnimator animator = ViewPropertyAnimator.animate(child);
                                animator.setDuration(MOVE_DURATION).translationY(0);
                                // Only the first animation started gets the end listener, which
                                // re-enables the list once the rows finish moving.
                                if (firstAnimation) {
                                    animator.setListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            listview.setEnabled(true);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });
                                    firstAnimation = false;
                                }
                            }
                        } else {
                            // New rows have no old top, so one is made up. A row below the first
                            // starts one row height plus divider lower, and the row at index 0
                            // starts that much higher. For example, height 120 with divider 0 at
                            // index 3 starts 120 pixels below and slides up.
                            int childHeight = child.getHeight() + listview.getDividerHeight();
                            startTop = top + (i > 0 ? childHeight : -childHeight);
                            int delta = startTop - top;
                            ViewHelper.setTranslationY(child, delta);
                            ViewPropertyAnimator animator = ViewPropertyAnimator.animate(child);
                            animator.setDuration(MOVE_DURATION).translationY(0);
                            if (firstAnimation) {
                                animator.setListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        listview.setEnabled(true);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                });
                                firstAnimation = false;
                            }
                        }
                    }
                    // Cleared so ids from this removal cannot carry over into the next.
                    mItemIdTopMap.clear();
                    // Returning true lets this frame draw with the starting translations already
                    // applied.
                    return true;
                }
            });
        }
    }

    /**
     * The spinner position is used directly as a SHOW_ value; returning true marks the selection
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        this.show(itemPosition);
        return true;
    }

    /**
     * Rebuilds filtered from approvals for the given filter, grouping by kind in a fixed order:
     * leave, permission, on-duty, then regularization. For SHOW_ALL all four loops run, so two
     * permissions and one leave show the leave first. Requests that match none of these kinds are
     * not shown.
     */
    private void show(int currentFragment) {
        this.currentList = currentFragment;
        // Clearing first means repeated calls never pile up duplicates.
        filtered.clear();
        if ((currentList == SHOW_ALL) || (currentList == SHOW_LEAVE)) {
            for (MyApproval o : approvals) {
                if (o.isLeave()) {
                    filtered.add(o);
                }
            }
        }
        if ((currentList == SHOW_ALL) || (currentList == SHOW_PERMISSION)) {
            for (MyApproval o : approvals) {
                // Permission and on-duty share one request class, and the entry type splits them
                // between the two filters.
                if (o.isPermissionOnDuty() && (((SubordinatesPermissionOnDuty) o.getRequest()).getEntryType() == EntryTypeEnum.PERMISSION)) {
                    filtered.add(o);
                }
            }
        }
        if ((currentList == SHOW_ALL) || (currentList == SHOW_ONDUTY)) {
            for (MyApproval o : approvals) {
                if (o.isPermissionOnDuty() && (((SubordinatesPermissionOnDuty) o.getRequest()).getEntryType() == EntryTypeEnum.ONDUTY)) {
                    filtered.add(o);
                }
            }
        }
        if((currentList == SHOW_ALL) || (currentList == SHOW_DEVIATION)){
            for(MyApproval o: approvals){
                if(o.isDeviationRequest())
                    filtered.add(o);
            }
        }
        // The real empty-state text is set only now, once data has been filtered, replacing the
        // empty message from setupView.
        list.setNoRecordMessage("No Record found");
        // Relies on the list Adapter built in setupAdater.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the screen for one leave request. The service then loads only that id, and the filter
     * spinner and refresh menu are left out.
     */
    public static MyApprovalFragment createFragment(final int id) {
        MyApprovalFragment fragment = new MyApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LEAVE_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as createFragment, but for one permission or on-duty request.
     */
    public static MyApprovalFragment createPermissionOndutyFragment(final int id) {
        MyApprovalFragment fragment = new MyApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PERMISSION_ONDUTY_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as createFragment, but for one regularization request.
     */
    public static MyApprovalFragment createDeviationRequestFragment(final int dRequestId) {
        MyApprovalFragment fragment = new MyApprovalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DEVIATION_REQUEST_ID, dRequestId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the loaded data and redraws. In full-list mode show then reapplies currentList, so
     * a reload keeps the filter the user had picked. In single-request mode filtered simply holds
     * every returned item.
     */
    @Override
    public void onRequestCompleted(List<MyApproval> data) {
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            approvals.clear();
            approvals.addAll(data);
            // setupAdater has to come first so that the Adapter over the new data exists before
            // show notifies it.
            this.setupAdater();
            if ((permissionOndutyId == -1) && (leaveId == -1) && (deviationRequestId == -1)) {
                // show clears filtered before refilling it, so the final content is the subset for
                // currentList.
                filtered.addAll(approvals);
                this.show(currentList);
            } else {
                filtered.clear();
                filtered.addAll(approvals);
            }
        }
    }

    @Override
    public void onRequestFailed(String message) {
    }

    /**
     * Renders filtered with one row layout per request kind, and also handles taps on the history
     * icon of every row.
     */
    public class Adapter extends BaseAdapter implements View.OnClickListener {
        /**
         * View-type codes 0 to 3. NULL marks positions past the end of filtered, which get an
         * empty View.
         */
        private static final int NULL = 2;
        private static final int LEAVE_REQUEST = 0;
        private static final int PERMISSION_ONDUTY = 1;
        private static final int DEVIATION_REQUEST = 3;

        private LayoutInflater inflater;

        public Adapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filtered.size();
        }

        @Override
        public MyApproval getItem(int position) {
            // Positions at or beyond the size give null instead of throwing; getItemViewType and
            // getView turn that into the empty NULL row.
            return position >= getCount() ? null : filtered.get(position);
        }

        /**
         * Uses the request's own id, so a row keeps its id across removals and refilters as
         * animateRemoval needs. Example: leave id 7 stays 7, permission/on-duty id 7 becomes 7 +
         * 15728640 = 15728647, and deviation id 7 becomes 7 + 16773120 = 16773127. Out-of-range
         * positions and items of no known kind fall back to the position.
         */
        @Override
        public long getItemId(int position) {
            // Offsets keep ids of the different request kinds apart
            return position >= getCount() ? position : getItem(position).isLeave() ? ((SubordinatesLeaveRequest) getItem(position).getRequest()).getLeaveId()
                    : getItem(position).isPermissionOnDuty() ?
                    ((SubordinatesPermissionOnDuty) getItem(position).getRequest()).getPermissionOnDutyId() + 15 * 1024 * 1024
                     : getItem(position).isDeviationRequest() ?
                        ((SubordinatesDeviationRequest) getItem(position).getRequest()).getDeviationRequestId() + 16773120 :
                            position;
        }

        /**
         * Declares the ids stable, which the ids above provide and animateRemoval relies on.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Four types, matching codes 0 through 3, so a recycled view is handed only to a row of
         * the same kind.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            MyApproval entry = getItem(position);
            // Anything that is neither leave nor permission/on-duty is treated as a deviation
            // request.
            return entry == null ? NULL : entry.isLeave() ? LEAVE_REQUEST : entry.isPermissionOnDuty() ?
                    PERMISSION_ONDUTY : DEVIATION_REQUEST;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The type also decides which convertView the list recycles into this call, so each
            // builder can reuse convertView as its own layout.
            int type = getItemViewType(position);
            MyApproval entry = getItem(position);
            if (entry == null) {
                view = new View(getActivity());
            } else {
                switch (type) {
                    case LEAVE_REQUEST:
                        view = getLeaveApproval(convertView, position, entry, parent);
                        break;

                    case PERMISSION_ONDUTY:
                        view = getPermissionOnDutyApproval(convertView, position, entry, parent);
                        break;

                    case DEVIATION_REQUEST:
                        view = getDeviationRequestApproval(convertView, position, entry, parent);
                        break;

                    default:
                        view = convertView;
                }
            }
            return view;
        }

        /**
         * Fills a permission/on-duty row and wires its buttons. Rows are recycled, so every
         * listener and visibility is set again on each call and nothing from the previous item
         * survives. The listeners capture this call's position and approval.
         */
        private View getPermissionOnDutyApproval(View convertView, final int position, final MyApproval approval,
                                                 ViewGroup parent) {

            final SubordinatesPermissionOnDuty entry = (SubordinatesPermissionOnDuty) approval.getRequest();
            final MySubordinates empNme = approval.getEmployee();
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.permission_approval_layout, parent, false);
            }
            // The holder's getParent is what the row buttons hand to onApproval and the reminder
            // popup as the view to animate out.
            final ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            if (entry.getEntryTypeId() == EntryTypeEnum.PERMISSION.getKey()) {
                viewHolderMap.getTextView(R.id.textTitle).setText("Permission");
            } else if (entry.getEntryTypeId() == EntryTypeEnum.ONDUTY.getKey()) {
                viewHolderMap.getTextView(R.id.textTitle).setText("OnDuty");
            }
            // The name comes from the subordinate record when one exists, otherwise from the
            // request's own name and code, otherwise blank. Html.fromHtml renders the username or
            // code in italics, as in Name (code).
            if( empNme !=null){
                viewHolderMap.getTextView(R.id.textEmpName).setText(
                        Html.fromHtml(empNme.getEmployeeName() + " (<i>" + empNme.getUsername() + "</i>)"));}
            else if(entry.getEmployeeName() !=null && entry.getEmployeeCode() !=null) {
                viewHolderMap.getTextView(R.id.textEmpName).setText(
                        Html.fromHtml(entry.getEmployeeName() + " (<i>" + entry.getEmployeeCode() + "</i>)"));
            } else {
                viewHolderMap.getTextView(R.id.textEmpName).setText("");
            }

            viewHolderMap.getTextView(R.id.textDate).setText(Constants.DATE_FORMAT.format(entry.getEntryDate()));
            viewHolderMap.getTextView(R.id.textFromTime).setText(Constants.HH_MM_12_HOURS.format(entry.getStartDateTime()));
            viewHolderMap.getTextView(R.id.textToTime).setText(Constants.HH_MM_12_HOURS.format(entry.getEndDateTime()));
            // The reason line is hidden when remarks are missing or empty, so the row collapses.
            if (entry.getRemarks() == null || entry.getRemarks().length() == 0) {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.textReason).setText(entry.getRemarks());
            }
            // With multi-level approval on, a request still due for forwarding shows Forward
            // instead of Approve, and the tap sends FORWARDED rather than APPROVED.
            if (entry.isToForward() && Login.getSingleton().isOlmsMultiApproval()) {
                viewHolderMap.getView(R.id.buttonForward).setVisibility(View.VISIBLE);
                viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.GONE);
                viewHolderMap.getView(R.id.buttonForward).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApproval(viewHolderMap.getParent(), position, approval, RequestStatusEnum.FORWARDED, null);
                    }
                });
            } else {
                viewHolderMap.getView(R.id.buttonForward).setVisibility(View.GONE);
                viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
                viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApproval(viewHolderMap.getParent(), position, approval, RequestStatusEnum.APPROVED, null);
                    }
                });
            }
            // Reject opens the reason dialog, titled Permission or Onduty according to the entry
            // type.
            View.OnClickListener onClickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entry.getEntryTypeId() == EntryTypeEnum.PERMISSION.getKey()) {
                        onReject(position, approval, RequestStatusEnum.REJECTED, "Permission");
                    } else {
                        onReject(position, approval, RequestStatusEnum.REJECTED, "Onduty");
                    }
                }
            };
            viewHolderMap.getView(R.id.buttonReject).setOnClickListener(onClickListener1);
            View podReminder = viewHolderMap.getView(R.id.imgPODReminder);
            podReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the fragment's managerNotify field, while the leave and
                    // regularization reminders read the same setting into locals. Reminder times
                    // are offered only when both the manager switch and the switch for this kind
                    // are on; otherwise a toast points to settings.
                    managerNotify = SettingsActivity.isManagerNotifyOn(getActivity());
                    boolean permissionNotify = SettingsActivity.isPermNotifyOn(getActivity());
                    boolean ondutyNotify = SettingsActivity.isOndutyNotifyOn(getActivity());
                    if (managerNotify) {
                        if (entry.getEntryTypeId() == EntryTypeEnum.PERMISSION.getKey()) {
                            if (permissionNotify) {
                                showReminderPopUp(viewHolderMap.getParent(), position, "Permission", approval);
                            } else {
                                showToast("Permission reminder is turned off.Pls Check the Settings");
                            }
                        } else if (entry.getEntryTypeId() == EntryTypeEnum.ONDUTY.getKey()) {
                            if (ondutyNotify) {
                                showReminderPopUp(viewHolderMap.getParent(), position, "OnDuty", approval);
                            } else {
                                showToast("On Duty reminder is turned off.Pls Check the Settings");
                            }
                        }

                    } else {
                        showToast("Manager notification is turned off. Pls check the setting");
                    }
                }
            });
            // The history icon appears only when a subordinate record exists, since the history
            // screen opens for that subordinate. The position is stored on the icon so the
            // Adapter's onClick can find the item.
            View viewClick = viewHolderMap.getView(R.id.imgPermHistory);
            if(empNme !=null){
                viewClick.setVisibility(View.VISIBLE);
                Util.setPositionForView(viewClick, position);
                viewClick.setOnClickListener(this);
            }else {
                viewClick.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Fills a leave row, resetting every listener and visibility per call just like the
         * permission builder.
         */
        private View getLeaveApproval(View convertView, final int position, final MyApproval approval, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.leave_approval_layout, parent, false);
            }
            final SubordinatesLeaveRequest entry = (SubordinatesLeaveRequest) approval.getRequest();
            // Looks up the leave type for each bound row; a missing type leaves the description
            // blank.
            LeaveType leaveType = new LeaveTypeService(getActivity()).getLeaveType(null, entry.getLeaveTypeId());
            final ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            MySubordinates employee = approval.getEmployee();
             // With no subordinate record, the request's own name and code are shown.
             if (employee == null) {
                viewHolderMap.getTextView(R.id.textEmpName).setText(
                        Html.fromHtml(entry.getEmployeeName() + " (<i>" + entry.getEmployeeCode() + "</i>)"));
            } else {
                viewHolderMap.getTextView(R.id.textEmpName).setText(
                        Html.fromHtml(employee.getEmployeeName() + " (<i>" + employee.getUsername() + "</i>)"));
            }
            if (leaveType == null) {
                viewHolderMap.getTextView(R.id.textLeaveTypeDesc).setText("");
            } else {
                viewHolderMap.getTextView(R.id.textLeaveTypeDesc).setText(leaveType.getLeaveDescription().toString());
            }
            // Both the from line and the to line append the request's single leave day type in
            // brackets.
            viewHolderMap.getTextView(R.id.textFromDateAndType).setText(Constants.DATE_FORMAT.format(entry.getFromDate()) + " (" + entry.getLeaveDayType().toString() + ")");
            viewHolderMap.getTextView(R.id.textToDateAndType).setText(Constants.DATE_FORMAT.format(entry.getToDate()) + " (" + entry.getLeaveDayType().toString() + ")");
            if (entry.getReasons() == null || entry.getReasons().length() == 0) {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.textReason).setText(entry.getReasons());
            }
            // Same forward-or-approve choice as for permission/on-duty rows.
            if (entry.isToForward() && Login.getSingleton().isOlmsMultiApproval()) {
                viewHolderMap.getView(R.id.buttonForward).setVisibility(View.VISIBLE);
                viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.GONE);
                viewHolderMap.getView(R.id.buttonForward).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApproval(viewHolderMap.getParent(), position, approval, RequestStatusEnum.FORWARDED, null);
                    }
                });
            } else {
                viewHolderMap.getView(R.id.buttonForward).setVisibility(View.GONE);
                viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
                viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApproval(viewHolderMap.getParent(), position, approval, RequestStatusEnum.APPROVED, null);
                    }
                });
            }
            viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReject(position, approval, RequestStatusEnum.REJECTED, "Leave");
                }
            });
            View leaveReminder = viewHolderMap.getView(R.id.imgLeaveReminder);
            leaveReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reminder times are offered only when both the manager and the leave
                    // notification settings are on.
                    boolean managerNotify = SettingsActivity.isManagerNotifyOn(getActivity());
                    boolean leaveNotify = SettingsActivity.isLeaveNotifyOn(getActivity());
                    if (managerNotify) {
                        if (leaveNotify) {
                            showReminderPopUp(viewHolderMap.getParent(), position, "Leave", approval);
                        } else {
                            showToast("Leave reminder is turned off. Pls check the setting");
                        }
                    } else {
                        showToast("Manager notification is turned off. Pls check the setting");
                    }
                }
            });
            View viewClick = viewHolderMap.getView(R.id.imgLeaveHistory);
            if(employee !=null){
                viewClick.setVisibility(View.VISIBLE);
                Util.setPositionForView(viewClick, position);
                viewClick.setOnClickListener(this);
            }else{
                viewClick.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Fills a regularization row. It has no Forward button, so Approve always sends APPROVED.
         * A missing date, day status or leave status shows blank text, and a missing deviation
         * type shows unknown.
         */
        public View getDeviationRequestApproval(View convertView, final int position, final MyApproval approval, ViewGroup parent) {
            final View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.deviation_approval_layout, parent, false);
            } else {
                view = convertView;
            }
            final SubordinatesDeviationRequest entry = (SubordinatesDeviationRequest) approval.getRequest();
            final ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            MySubordinates employee = approval.getEmployee();
            // Blank when there is no subordinate or the subordinate has no name.
            if (employee != null && employee.getEmployeeName() != null) {
                viewHolderMap.getTextView(R.id.textEmpName).setText(
                        Html.fromHtml(employee.getEmployeeName() + " (<i>" + employee.getUsername() + "</i>)"));
            } else {
                viewHolderMap.getTextView(R.id.textEmpName).setText("");
            }
            if (entry.getDeviationDate() == null) {
                viewHolderMap.getTextView(R.id.textdDate).setText("");
            } else {
                viewHolderMap.getTextView(R.id.textdDate).setText(Constants.MMM_DD_YYYY.format(entry.getDeviationDate()));
            }
            if (entry.getDeviationType() == null) {
                viewHolderMap.getTextView(R.id.textdType).setText("unknown");
            } else {
                viewHolderMap.getTextView(R.id.textdType).setText(entry.getDeviationType());
            }
            if (entry.getDayStatusName() == null) {
                viewHolderMap.getTextView(R.id.textdDayStatus).setText("");
            } else {
                viewHolderMap.getTextView(R.id.textdDayStatus).setText(entry.getDayStatusName().toString());
            }
            if (entry.getLeaveStatus() == null) {
                viewHolderMap.getTextView(R.id.textdLeaveStatus).setText("");
            } else {
                viewHolderMap.getTextView(R.id.textdLeaveStatus).setText(entry.getLeaveDayType().toString());
            }
            if (entry.getReason() == null || entry.getReason().length() == 0) {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);
            } else {
                viewHolderMap.getTextView(R.id.textReason).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.textReason).setText(entry.getReason());
            }
            viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApproval(viewHolderMap.getParent(), position, approval, RequestStatusEnum.APPROVED, null);
                }
            });
            viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The REGULARIZATION_REQUEST text is both the dialog title and part of the
                    // button label, giving Reject Regularization Request.
                    onReject(position, approval, RequestStatusEnum.REJECTED, REGULARIZATION_REQUEST);
                }
            });
            View leaveReminder = viewHolderMap.getView(R.id.imgDevReminder);
            leaveReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-switch rule, using the deviation notification setting.
                    boolean managerNotify = SettingsActivity.isManagerNotifyOn(getActivity());
                    boolean devNotify = SettingsActivity.isDeviationNotifyOn(getActivity());
                    if (managerNotify) {
                        if (devNotify) {
                            showReminderPopUp(viewHolderMap.getParent(), position, "Regularization", approval);
                        } else {
                            showToast("Regularization reminder is turned off. Pls check the setting");
                        }
                    } else {
                        showToast("Manager notification is turned off. Pls check the setting");
                    }
                }
            });
            View viewClick = viewHolderMap.getView(R.id.imgDevHistory);
            if (employee !=null){
                viewClick.setVisibility(View.VISIBLE);
                Util.setPositionForView(viewClick, position);
                viewClick.setOnClickListener(this);
            }else {
                viewClick.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Offers reminder delays from reminder_entries, and the chosen index picks the matching
         * number from reminder_values, so both arrays must keep the same length and order. That
         * number goes to setAlarm as the delay, along with the request id, a kind tag, a per-kind
         * code and the texts. The row is then animated out of the list.
         */
        protected void showReminderPopUp(final View view, int position, String tag, final MyApproval approval) {
            String[] array = getResources().getStringArray(R.array.reminder_entries);
            DialogHelper.showOptions(getActivity(), tag + " Reminder", array, new DialogInterface.OnClickListener() {
                private long remindTime;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] value = getResources().getStringArray(R.array.reminder_values);
                    // A value that is not a whole number would throw NumberFormatException here.
                    remindTime = Long.parseLong(value[which]);
                    long diff = remindTime;
                    if (approval.isLeave()) {
                        SubordinatesLeaveRequest leaveReminder = (SubordinatesLeaveRequest) approval.getRequest();
                        MySubordinates otherEmployee = approval.getEmployee();
                        String fromDate = Constants.DATE_FORMAT.format(leaveReminder.getFromDate());
                        String toDate = Constants.DATE_FORMAT.format(leaveReminder.getToDate());
                        // Passes code 100000 for leave. The name prefers the request's own
                        // employee name and falls back to the subordinate record.
                        ReminderBroadcastReceiver.setAlarm(getActivity(), diff, (int) leaveReminder.getLeaveId(), "leave",
                                0x01 * 100 * 1000, "crystal.mobilewallet.action.SUB_ORD_LEAVE_APPROVE_OR_REJECT", leaveReminder
                                        .getEmployeeName() == null ? otherEmployee.getEmployeeName() : leaveReminder
                                        .getEmployeeName(), "Requested Leave on " + fromDate + " to " + toDate, "Applied Leave By "
                                + (leaveReminder.getEmployeeName() == null ? otherEmployee.getEmployeeName() : leaveReminder.getEmployeeName()));
                        showToast("An Alert-reminder is set for leave  ");
                        animateRemoval(list, view);
                    } else if (approval.isPermissionOnDuty()) {
                        SubordinatesPermissionOnDuty prmOnduty = (SubordinatesPermissionOnDuty) approval.getRequest();
                        MySubordinates otherEmployee = approval.getEmployee();
                        // Unlike the leave branch, this name prefers the subordinate record and
                        // falls back to the request's own name.
                        String requestdate = Constants.DATE_FORMAT.format(prmOnduty.getEntryDate());
                        String empName = otherEmployee == null ? prmOnduty.getEmployeeName() : otherEmployee.getEmployeeName();
                        String startTime = Constants.HH_MM_12_HOURS.format(prmOnduty.getStartDateTime());
                        if (prmOnduty.getEntryType() == EntryTypeEnum.PERMISSION) {
                            // Permission uses code 200000; the on-duty branch below uses 300000
                            // with its own action string.
                            ReminderBroadcastReceiver.setAlarm(getActivity(), diff, (int) prmOnduty.getPermissionOnDutyId(),
                                    "permission", 0x02 * 100 * 1000,
                                    "crystal.mobilewallet.action.SUB_ORD_PERMISSION_APPROVE_OR_REJECT", empName,
                                    "Requested Permission on " + requestdate + " " + startTime, "Applied Permission by " + empName);
                            showToast("An Alert-reminder is set for permission");
                            animateRemoval(list, view);
                        } else {
                            ReminderBroadcastReceiver.setAlarm(getActivity(), diff, (int) prmOnduty.getPermissionOnDutyId(),
                                    "onDuty", 0x03 * 100 * 1000, "crystal.mobilewallet.action.SUB_ORD_ONDUTY_APPROVE_OR_REJECT", empName,
                                    "Requested On Duty on " + requestdate + " " + startTime, "Applied On Duty by " + empName);
                            showToast("An Alert-reminder is set for on duty");
                            animateRemoval(list, view);
                        }
                    } else {
                        SubordinatesDeviationRequest devRequest = (SubordinatesDeviationRequest) approval.getRequest();
                        MySubordinates otherEmployee = approval.getEmployee();
                        // A missing date becomes an empty string, and a missing subordinate gives
                        // an empty name.
                        String DevDate = devRequest.getDeviationDate() == null ? "" : Constants.DATE_FORMAT.format(devRequest.getDeviationDate());
                        String empName = otherEmployee == null ? "" : otherEmployee.getEmployeeName();

                        // Regularization uses code 400000, and its id is passed without a cast.
                        ReminderBroadcastReceiver.setAlarm(getActivity(), diff, devRequest.getDeviationRequestId(), REGULARIZATION_REQUEST,
                                0x04 * 100 * 1000, "crystal.mobilewallet.action.SUB_ORD_D_REQ_APPROVE_OR_REJECT", empName,
                                " Requested Regularization on " + DevDate, "Applied Regularization By " + empName);
                        showToast("An Alert-reminder is set for regularization");
                        // Through Adapter.remove the request leaves both lists, so it stays off
                        // this screen until the next load.
                        animateRemoval(list, view);
                    }
                }
            });
        }

        /**
         * Handles history icon taps for every row kind, reading the position back from the value
         * stored while binding. It picks the history category (leave, permission or on-duty by
         * entry type, else deviation) and opens SubordinateHistoryFragment for that row's
         * subordinate.
         */
        @Override
        public void onClick(View v) {
            int position = Util.getPositionFromView(v);
            MyApproval o = getItem(position);
            String toShow;
            if (o.isLeave()) {
                toShow = WalletMenu.OLMS_MANAGER_LEAVE;
            } else if (o.isPermissionOnDuty()) {
                SubordinatesPermissionOnDuty permissionOnDuty = (SubordinatesPermissionOnDuty) o.getRequest();
                if (permissionOnDuty.getEntryType() == EntryTypeEnum.PERMISSION) {
                    toShow = WalletMenu.OLMS_MANAGER_PERMISSION;
                } else {
                    toShow = WalletMenu.OLMS_MANAGER_ONDUTY;
                }
            } else {
                // Regularization uses a plain label here instead of a WalletMenu constant.
                toShow = "Deviation Request";
            }
            MySubordinates subordinate = o.getEmployee();
            ((BaseActivity) getActivity()).showFragment(SubordinateHistoryFragment.createFragment(subordinate, toShow), true);
        }

        /**
         * Removes the item from both lists so that a later show, which rebuilds filtered from
         * approvals, cannot bring it back. List removal matches items using MyApproval's equals.
         */
        public void remove(Object item) {
            MyApprovalFragment.this.filtered.remove(item);
            MyApprovalFragment.this.approvals.remove(item);
            this.notifyDataSetChanged();
        }
    }
}
