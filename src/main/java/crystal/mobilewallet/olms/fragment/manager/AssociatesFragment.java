/*
 * Loads one employee's profile and shows it as a scrolling form, with dial, SMS and email actions
 * for that employee's phone numbers and mail ids. After the view is inflated, onActivityCreated
 * binds the field views and asks EmployeeService for the profile while a progress dialog shows.
 * The service answers through onRequestCompleted or onRequestFailed. A successful answer stores
 * the first returned profile and fills the company, bank, statutory and two address sections. That
 * profile is the shared state: the options menu gets its contact actions only once the profile is
 * set, and the call and message dialogs build their rows from it.
 */
package crystal.mobilewallet.olms.fragment.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import crystal.SendUtil;
import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.olms.beans.MyProfile;
import crystal.mobilewallet.service.EmployeeService;
import crystal.util.Constants;
import crystal.util.DialogHelper;
import crystal.util.ViewHolderMap;
import crystal.webservice.IRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the request listener for its own profile load, so EmployeeService reports back through
 * onRequestCompleted and onRequestFailed on this instance.
 */
public class AssociatesFragment extends Fragment implements IRequestListener<List<MyProfile>> {

    private static final String SEND_MAIL = "Send Mail ";

    /**
     * One phone row in the message dialog, holding a label and a number. Its onClick is empty,
     * because sendmail's dialog listener reads Number directly and opens the message composer.
     */
    public static class SMSItem implements IItem
    {
        private String Name;
        private String Number;

        public SMSItem(String name, String number)
        {
            this.Name = name;
            this.Number = number;
        }

        @Override
        public void onClick(Context context) {

        }
    }

    /**
     * Section title row in the message dialog. A tap on it starts nothing, because the dialog
     * listener acts only on SMSItem and MailItem rows.
     */
    public static class Header implements IItem{

        private String titlename;

        public Header(String classname)
        {
            this.titlename = classname;
        }

        @Override
        public void onClick(Context context) {

        }
    }

    /**
     * One mail row in the message dialog, holding a label and an address. The dialog listener
     * reads MailId and opens the mail composer.
     */
    public static class MailItem implements IItem
    {
        private String Name;
        private String MailId;

        public MailItem(String name, String mail)
        {
            this.Name = name;
            this.MailId = mail;
        }

        @Override
        public void onClick(Context context) {

        }
    }

    private static final String SEND_SMS = " Send SMS";

    /**
     * Common type of the rows in the message dialog. Each of the three shown implementations
     * leaves onClick empty; sendmail's listener branches on the concrete class instead.
     */
    public static interface IItem{
        void onClick(Context context);
    }

    /**
     * Draws the mixed row list built by sendmail. Each row's concrete class picks one of three
     * view types and the layout that type inflates.
     */
    public class Adapter extends BaseAdapter
    {
        /**
         * ListView recycling needs view type ids in the range 0 to getViewTypeCount() - 1, so
         * these three ids must stay 0, 1 and 2 while the count is 3.
         */
        private static final int HEADER = 0;
        private static final int SMS = 1;
        private static final int MAIL = 2;

        private final LayoutInflater inflator;
        private ArrayList<IItem> stringArrays;
        private Context context;

        public Adapter(Context context, ArrayList<IItem> stringArray)
        {
            this.context = context;
            inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.stringArrays = stringArray;
        }

        @Override
        public int getCount() {
            return stringArrays.size();
        }

        @Override
        public Object getItem(int position) {
            return stringArrays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Maps a row to its view type by instanceof. For example, the list [Header, SMSItem,
         * MailItem] yields the types 0, 1 and 2.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if(item instanceof Header)
                return HEADER;
            if(item instanceof SMSItem)
                return SMS;
            if(item instanceof MailItem)
                return MAIL;
            return super.getItemViewType(position);
        }

        /**
         * Every row is reported as enabled, headers included, so header rows also deliver taps to
         * the dialog listener, which then ignores them by type.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * ListView passes back a convertView only from a row of the same view type, so each branch
         * can reuse a recycled view as its own layout. SMS and mail rows inflate the same layout
         * but stay separate types.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);

            if(type == SMS)
            {
                SMSItem item = (SMSItem)getItem(position);
                if(convertView == null)
                    convertView = inflator.inflate(R.layout.number_mailid_item, parent, false);

                ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);

                TextView text1 = viewHolderMap.getTextView(R.id.text1);
                text1.setText(item.Name);

                TextView text2 = viewHolderMap.getTextView(R.id.text2);
                text2.setText(item.Number);
            }
            else if (type == HEADER)
            {
                Header item = (Header)getItem(position);
                if(convertView == null)
                    convertView = inflator.inflate(R.layout.sms_mail_list_item, parent, false);

                ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);

                TextView textView = viewHolderMap.getTextView(R.id.textHead);
                textView.setText(item.titlename);
                // Only the header's text view is marked non-clickable; the row as a whole stays
                // enabled through isEnabled.
                textView.setClickable(false);
            }
            else
            {
                MailItem item = (MailItem)getItem(position);
                if(convertView == null)
                    convertView = inflator.inflate(R.layout.number_mailid_item, parent, false);

                ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(convertView);

                TextView text1 = viewHolderMap.getTextView(R.id.text1);
                text1.setText(item.Name);

                TextView text2 = viewHolderMap.getTextView(R.id.text2);
                text2.setText(item.MailId);
            }
            return convertView;
        }
    }

    /**
     * The loaded profile. It is null until the first non-empty result arrives, and the menu, the
     * dialogs and the display methods all read it.
     */
    MyProfile profile;
    private EmployeeService service;
    private TextView textDistrict;
    private TextView textState;
    private TextView textFirstName;
    private TextView textLastName;
    private TextView textGender;
    private TextView textFatherName;
    private TextView textDateOfBirth;
    private TextView textDateOfJoin;
    private TextView textOfficialEMail;
    private TextView textDepart;
    private TextView textDesgn;
    private TextView textLocation;
    private TextView textGrade;
    private TextView textCostCentre;
    private TextView textPlaceOfTaxDeduction;
    private TextView textManagerCode;
    private TextView textManagerName;
    private TextView textBankName;
    private TextView textBankAccountNumber;
    private TextView textBankIFCSCode;
    private TextView textPaymentMode;
    private TextView textPFNumber;
    private TextView textPFApplicableFrom;
    private TextView textESILocation;
    private TextView textPTaxLocation;
    private TextView textPANCardNumber;
    private TextView textGratuityApplicable;
    private TextView textConfirmationPeriod;
    private TextView textDateofRetirement;
    private TextView textPFApplicable;
    private TextView textESINumber;
    private TextView textESIDispensary;
    private TextView textLWFLocation;
    private TextView textTaxApplicable;
    private TextView textJoiningNoticePeriodDays;
    private TextView textDateofConfirmation;
    private TextView textDateofProbationary;
    private View layoutPermenentAddr;
    private View layoutPresentAddr;
    private TextView textAddr;
    private TextView textCity;
    private View layoutTempEmail;
    private View layoutCityPincode;
    private TextView textCityPincode;
    private TextView textPhone;
    private TextView textEmail;

    private TextView textPresentAddr;
    private TextView textPresentCity;
    private TextView textPresentDistrict;
    private TextView textPresentState;
    private TextView textPerPhone;
    private TextView textPayGroup;
    private TextView textMobileNo;
    private TextView textAssociateCode;
    private TextView textAssociateID;
    private TextView textLastSync;

    private View layoutTempPhone;
    private View layoutPresentPhone;

    /**
     * Kept so that either request callback can dismiss the dialog; it is cleared to null after
     * dismissal.
     */
    private ProgressDialog progressDialog;

    /**
     * False while a profile request is in flight, set to true by either callback.
     */
    private boolean requestCompleted = false;
    /**
     * createFragment stores the employee code under this constant and onCreate reads it back under
     * the same constant, so the two stay paired even though its value is null.
     */
    private static final String EMPLOYEE_CODE = null;

    /**
     * The employee whose profile is requested. It stays null when the arguments hold no value
     * under EMPLOYEE_CODE, and it is passed to the service as is.
     */
    private String employeeCode = null;
    private View view;

    private ScrollView scrollView;

    /**
     * Creates the service here so it exists before onActivityCreated calls loadData.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new EmployeeService(getActivity());
        if(getArguments() != null && getArguments().containsKey(EMPLOYEE_CODE))
            employeeCode = getArguments().getString(EMPLOYEE_CODE);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before the profile loads no contact actions are added. displayViews invalidates the menu
        // after loading, so this method runs again with the profile set.
        if(profile != null) {
            inflater.inflate(R.menu.menu_contacts, menu);
            // The call action is hidden only when the permanent, present and official mobile
            // numbers are all null or empty. makeCall lists exactly these three numbers, so it is
            // reached from this menu with at least one entry.
            if (((profile.getPerPhone() == null || profile.getPerPhone().length() == 0) && (profile.getCurPhone() == null || profile.getCurPhone().length() == 0))
                    && (profile.getMobileNo() == null || profile.getMobileNo().length() == 0)) {
                MenuItem item = menu.findItem(R.id.action_call);
                item.setVisible(false);
            }

            // The message action is hidden when both mail ids and both the permanent and present
            // phone numbers are empty. The official mobile number is not part of this test, so a
            // profile with only a mobile number keeps the action visible, and sendmail then offers
            // that one SMS row.
            if (((profile.getPerMailId() == null || profile.getPerMailId().length() == 0) && (profile.getOffMailId() == null || profile.getOffMailId().length() == 0)
                    && ((profile.getPerPhone() == null || profile.getPerPhone().length() == 0) && (profile.getCurPhone() == null || profile.getCurPhone().length() == 0))))
            {
                MenuItem item = menu.findItem(R.id.action_email_msg);
                item.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the message dialog rows in a fixed order: an optional SMS header, then the mobile,
     * present and permanent numbers, then an optional email header, then the official and
     * permanent mail ids. For example, a profile with only a present phone and an official mail
     * gives [Header, SMSItem present, Header, MailItem official]. A null profile gives an empty
     * list.
     */
    private void sendmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final ArrayList<IItem> sms_mail_data = new ArrayList<>();

        if(profile != null) {

            // The SMS header depends on the permanent or present phone only, so a profile whose
            // only number is the mobile one lists its SMS row with no header above it.
            if ((profile.getPerPhone() != null && profile.getPerPhone().length() != 0) || (profile.getCurPhone() != null && profile.getCurPhone().length() != 0)) {
                sms_mail_data.add(new Header("Send SMS "));
            }

            if(profile.getMobileNo() != null && profile.getMobileNo().length() != 0)
                sms_mail_data.add(new SMSItem( "Official Mobile Number", profile.getMobileNo()));

            if(profile.getCurPhone() != null && profile.getCurPhone().length() != 0)
                sms_mail_data.add(new SMSItem( "Present Phone Number", profile.getCurPhone()));

            if(profile.getPerPhone() != null && profile.getPerPhone().length() != 0)
                sms_mail_data.add(new SMSItem( "Permanent Phone Number", profile.getPerPhone()));

            // The email header is added when either mail id is set, and it always precedes the
            // mail rows added below.
            if ((profile.getPerMailId() != null && profile.getPerMailId().length() != 0) || (profile.getOffMailId() != null && profile.getOffMailId().length() != 0)) {
                sms_mail_data.add(new Header("Send Email "));
            }

            if(profile.getOffMailId() != null && profile.getOffMailId().length() != 0)
                sms_mail_data.add(new MailItem( "Official MailId", profile.getOffMailId()));

            if(profile.getPerMailId() != null && profile.getPerMailId().length() != 0)
                sms_mail_data.add(new MailItem( "Permanent MailId", profile.getPerMailId()));

        }

        Adapter adapter = new Adapter(getActivity(), sms_mail_data);

        // The dialog passes the tapped adapter position as which, and that position indexes
        // sms_mail_data directly because the adapter wraps this same list.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Header rows match neither instanceof test, so tapping one starts no activity.
                IItem item = sms_mail_data.get(which);
                if(item instanceof  SMSItem)
                {
                    String number = ((SMSItem)item).Number;
                    sendSMS(getActivity(), number);
                }
                if(item instanceof MailItem)
                {
                    String mailId = ((MailItem)item).MailId;
                    sendEmail(getActivity(), mailId);
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Reads profile without a null check and relies on it being set, which holds on the menu path
     * because the call action exists only after loading. Numbers are listed in the order mobile,
     * present, permanent, each only when non-empty.
     */
    public void makeCall() {
        List<Map<String, String>> data = new ArrayList<>();
        if(profile.getMobileNo() != null && profile.getMobileNo().length() > 0)
        {
            Map<String, String> datum = new HashMap<>(2);
            datum.put("Name", "Official Mobile Number");
            datum.put("Number", profile.getMobileNo());
            data.add(datum);
        }

        if(profile.getCurPhone() != null && profile.getCurPhone().length() > 0)
        {
            Map<String, String> datum = new HashMap<>(2);
            datum.put("Name", "Present Phone Number");
            datum.put("Number", profile.getCurPhone());
            data.add(datum);
        }

        if(profile.getPerPhone() != null && profile.getPerPhone().length() > 0)
        {
            Map<String, String> datum = new HashMap<>(2);
            datum.put("Name", "Permanent Phone Number");
            datum.put("Number", profile.getPerPhone());
            data.add(datum);
        }

        // A single number is dialled without asking. For example, with only a mobile number set,
        // data holds one map and the dialer opens at once. With a mobile and a present number, a
        // chooser lists both and which = 1 picks the present number. An empty list also falls to
        // the chooser branch.
        if(data.size() == 1)
        {
            Map<String, String> map = data.get(0);
            String phoneNo = map.get("Number");
            callNumber(phoneNo);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Call !");

            // Binds each map's Name entry to text1 and its Number entry to text2 of the platform
            // two-line row. The click listener reads the same list by position.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), data,
                    android.R.layout.simple_list_item_2,
                    new String[]{"Name", "Number"},
                    new int[]{android.R.id.text1, android.R.id.text2});

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> map = data.get(which);
                    String phoneNo = map.get("Number");
                    callNumber(phoneNo);
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void callNumber(String phoneNo) {
        Uri uri = Uri.parse("tel:" + phoneNo);
        getActivity().startActivity(new Intent(Intent.ACTION_DIAL).setData(uri));
    }

    /**
     * Both item ids are checked on each selection, and the superclass result is returned. The
     * default Fragment implementation returns false, so the item is not reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call)
            makeCall();

        if(item.getItemId() == R.id.action_email_msg)
            sendmail();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the compose intent through SendUtil with an empty first argument and a one-element
     * recipient array, then starts it from the given context.
     */
    protected void sendSMS(Context context, String contact) {
        context.startActivity(SendUtil.composeMessage("",new String[]{contact}));
    }

    /**
     * Same pattern as sendSMS, using the mail composer with the single address as the only
     * recipient.
     */
    public void sendEmail(Context context, String emailId) {
        context.startActivity(SendUtil.composeMail("", new String[]{emailId}));
    }

    /**
     * Keeps the inflated root in view; setUpView looks up every field inside it, and displayViews
     * toggles its visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.subord_layout, container, false);
        return view;
    }

    /**
     * Needs setUpView before loadData, because the request callbacks write into the views that
     * setUpView binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();

        loadData();
    }

    /**
     * Requires the host activity to be a BaseActivity, since the cast throws otherwise. The
     * sliding pane is opened and then this fragment is removed.
     */
    protected void closeFragment() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.openSlidingPane();
        activity.removeFragment(this);
    }

    private void showToast(String string) {
        Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the whole form from profile, or hides the root view when no profile is loaded.
     */
    private void displayViews(){

        if(profile == null){

            view.setVisibility(View.GONE);

        }else {

            view.setVisibility(View.VISIBLE);

            createCompanyDetailsView();

            createBankDetailsView();

            createStatutoryDetailsView();

            createPermanentAddressDetailsView();

            createPresentAddressDetailsView();

            // Rebuilds the options menu so that onCreateOptionsMenu now sees a non-null profile
            // and adds the call and message actions.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Hides the whole present-address block when all five present fields are empty. Otherwise it
     * shows the block and hides each empty row on its own, so a profile with only a city shows the
     * block with just the city row.
     */
    public void createPresentAddressDetailsView() {

        if((profile.getCurAddress() != null && !profile.getCurAddress().equals(""))||
                (profile.getCurCity()!= null && !profile.getCurCity().equals(""))||
                (profile.getCurDistrict() != null && !profile.getCurDistrict().equals(""))||
                (profile.getCurState() != null && !profile.getCurState().equals("")) ||
                (profile.getCurPhone() != null && !profile.getCurPhone().equals("")))
            layoutPresentAddr.setVisibility(View.VISIBLE);
        else
            layoutPresentAddr.setVisibility(View.GONE);

        if(profile.getCurAddress() != null && !profile.getCurAddress().equals("")){
            textPresentAddr.setVisibility(View.VISIBLE);
            textPresentAddr.setText(profile.getCurAddress());
        }else
            textPresentAddr.setVisibility(View.GONE);

        if(profile.getCurCity() != null && !profile.getCurCity().equals("")) {
            textPresentCity.setVisibility(View.VISIBLE);
            textPresentCity.setText(profile.getCurCity());
        }else
            textPresentCity.setVisibility(View.GONE);

        if(profile.getCurDistrict() != null && !profile.getCurDistrict().equals("")) {
            textPresentDistrict.setVisibility(View.VISIBLE);
            textPresentDistrict.setText(profile.getCurDistrict());
        }else
            textPresentDistrict.setVisibility(View.GONE);

        if(profile.getCurState() != null && !profile.getCurState().equals("")) {
            textPresentState.setVisibility(View.VISIBLE);
            textPresentState.setText(profile.getCurState());
        }else
            textPresentState.setVisibility(View.GONE);

        // The present phone is written into textPerPhone, which sits inside layoutPresentPhone,
        // and that layout is what gets shown or hidden.
        if(profile.getCurPhone() != null && !profile.getCurPhone().equals("")) {
            layoutPresentPhone.setVisibility(View.VISIBLE);
            textPerPhone.setText(profile.getCurPhone());
        }else
            layoutPresentPhone.setVisibility(View.GONE);
    }

    /**
     * Uses the same scheme as the present address across seven permanent fields. Pincode, phone
     * and mail hide their wrapping layouts instead of the text views themselves.
     */
    public void createPermanentAddressDetailsView() {

        if((profile.getPerAddress() != null && !profile.getPerAddress().equals(""))||
                (profile.getPerCity()!= null && !profile.getPerCity().equals(""))||
                (profile.getPerDistrict() != null && !profile.getPerDistrict().equals(""))||
                (profile.getPerState() != null && !profile.getPerState().equals("")) ||
                (profile.getPerPincode() != null && !profile.getPerPincode().equals(""))||
                (profile.getPerPhone() != null && !profile.getPerPhone().equals("")) ||
                (profile.getPerMailId() != null && !profile.getPerMailId().equals("")))
            layoutPermenentAddr.setVisibility(View.VISIBLE);
        else
            layoutPermenentAddr.setVisibility(View.GONE);

        if(profile.getPerAddress() != null && !profile.getPerAddress().equals("")){
            textAddr.setVisibility(View.VISIBLE);
            textAddr.setText(profile.getPerAddress());
        }else
            textAddr.setVisibility(View.GONE);

        if(profile.getPerCity() != null && !profile.getPerCity().equals("")) {
            textCity.setVisibility(View.VISIBLE);
            textCity.setText(profile.getPerCity());
        }else
            textCity.setVisibility(View.GONE);

        if(profile.getPerDistrict() != null && !profile.getPerDistrict().equals("")) {
            textDistrict.setVisibility(View.VISIBLE);
            textDistrict.setText(profile.getPerDistrict());
        }else
            textDistrict.setVisibility(View.GONE);

        if(profile.getPerState() != null && !profile.getPerState().equals("")) {
            textState.setVisibility(View.VISIBLE);
            textState.setText(profile.getPerState());
        }else
            textState.setVisibility(View.GONE);

        if(profile.getPerPincode() != null && !profile.getPerPincode().equals("")) {
            layoutCityPincode.setVisibility(View.VISIBLE);
            textCityPincode.setText(profile.getPerPincode());
        }else
            layoutCityPincode.setVisibility(View.GONE);

        if(profile.getPerPhone() != null && !profile.getPerPhone().equals("")) {
            layoutTempPhone.setVisibility(View.VISIBLE);
            textPhone.setText(profile.getPerPhone());
        }else
            layoutTempPhone.setVisibility(View.GONE);

        if(profile.getPerMailId() != null && !profile.getPerMailId().equals("")) {
            layoutTempEmail.setVisibility(View.VISIBLE);
            textEmail.setText(profile.getPerMailId());
        }else
            layoutTempEmail.setVisibility(View.GONE);

    }

    /**
     * Unlike the address blocks, an empty statutory value is shown as "---" and the row's
     * visibility is left unchanged. A present value makes the row visible and shows the value,
     * with dates formatted through Constants.DATE_FORMAT.
     */
    public void createStatutoryDetailsView() {

        if(profile.getpFNumber() != null && !profile.getpFNumber().equals("")) {
            textPFNumber.setVisibility(View.VISIBLE);
            textPFNumber.setText(profile.getpFNumber());
        }else
            textPFNumber.setText("---");

        if(profile.getpFApplicableFrom() != null && !profile.getpFApplicableFrom().equals("")) {
            textPFApplicableFrom.setVisibility(View.VISIBLE);
            textPFApplicableFrom.setText(profile.getpFApplicableFrom());
        }else
            textPFApplicableFrom.setText("---");


        if(profile.getEsiLocation() != null && !profile.getEsiLocation().equals("")) {
            textESILocation.setVisibility(View.VISIBLE);
            textESILocation.setText(profile.getEsiLocation());
        }else
            textESILocation.setText("---");

        if(profile.getPtaxLocation() != null && !profile.getPtaxLocation().equals("")) {
            textPTaxLocation.setVisibility(View.VISIBLE);
            textPTaxLocation.setText(profile.getPtaxLocation());
        }else
            textPTaxLocation.setText("---");

        if(profile.getPanno() != null && !profile.getPanno().equals("")) {
            textPANCardNumber.setVisibility(View.VISIBLE);
            textPANCardNumber.setText(profile.getPanno());
        }else
            textPANCardNumber.setText("---");

        if(profile.getGratuityApplicable() != null && !profile.getGratuityApplicable().equals("")) {
            textGratuityApplicable.setVisibility(View.VISIBLE);
            textGratuityApplicable.setText(profile.getGratuityApplicable());
        }else
            textGratuityApplicable.setText("---");

        if(profile.getConfimationPeriod() != null && !profile.getConfimationPeriod().equals("")) {
            textConfirmationPeriod.setVisibility(View.VISIBLE);
            textConfirmationPeriod.setText(profile.getConfimationPeriod());
        }else
            textConfirmationPeriod.setText("---");

        // The three date fields here go through Constants.DATE_FORMAT before display, so their
        // getters' values must be accepted by that formatter.
        if(profile.getDor() != null && !profile.getDor().equals("")) {
            textDateofRetirement.setVisibility(View.VISIBLE);
            textDateofRetirement.setText(Constants.DATE_FORMAT.format(profile.getDor()));
        }else
            textDateofRetirement.setText("---");

        if(profile.getpFApplicable() != null && !profile.getpFApplicable().equals("")) {
            textPFApplicable.setVisibility(View.VISIBLE);
            textPFApplicable.setText(profile.getpFApplicable());
        }else
            textPFApplicable.setText("---");

        if(profile.getEsiNumber() != null && !profile.getEsiNumber().equals("")){
            textESINumber.setVisibility(View.VISIBLE);
            textESINumber.setText(profile.getEsiNumber());
        }else
            textESINumber.setText("---");

        if(profile.getEsiDispensary() != null && !profile.getEsiDispensary().equals("")) {
            textESIDispensary.setVisibility(View.VISIBLE);
            textESIDispensary.setText(profile.getEsiDispensary());
        }else
            textESIDispensary.setText("---");

        if(profile.getlWFLocation() != null && !profile.getlWFLocation().equals("")) {
            textLWFLocation.setVisibility(View.VISIBLE);
            textLWFLocation.setText(profile.getlWFLocation());
        }else
            textLWFLocation.setText("---");

        if(profile.getTaxApplicable() != null && !profile.getTaxApplicable().equals("")) {
            textTaxApplicable.setVisibility(View.VISIBLE);
            textTaxApplicable.setText(profile.getTaxApplicable());
        }else
            textTaxApplicable.setText("---");

        // Double.toString never returns null or an empty string, so this branch is always taken.
        // The value shows in the double's string form; for example, a notice period of 30 shows as
        // 30.0.
        if(Double.toString(profile.getNoticePeriod()) != null && !Double.toString(profile.getNoticePeriod()).equals("")) {
            textJoiningNoticePeriodDays.setVisibility(View.VISIBLE);
            textJoiningNoticePeriodDays.setText(""+profile.getNoticePeriod());
        }else
            textJoiningNoticePeriodDays.setText("---");

        if(profile.getDoc() != null && !profile.getDoc().equals("")) {
            textDateofConfirmation.setVisibility(View.VISIBLE);
            textDateofConfirmation.setText(Constants.DATE_FORMAT.format(profile.getDoc()));
        }else
            textDateofConfirmation.setText("---");

        if(profile.getDop() != null && !profile.getDop().equals("")) {
            textDateofProbationary.setVisibility(View.VISIBLE);
            textDateofProbationary.setText(Constants.DATE_FORMAT.format(profile.getDop()));
        }else
            textDateofProbationary.setText("---");
    }

    /**
     * Follows the statutory pattern: a non-empty value is shown and made visible, and an empty one
     * becomes "---".
     */
    public void createBankDetailsView() {

        if(profile.getBankName() != null && !profile.getBankName().equals("")) {
            textBankName.setVisibility(View.VISIBLE);
            textBankName.setText(profile.getBankName());
        }else
            textBankName.setText("---");

        if(profile.getAccountNo() != null && !profile.getAccountNo().equals("")) {
            textBankAccountNumber.setVisibility(View.VISIBLE);
            textBankAccountNumber.setText(profile.getAccountNo());
        }else
            textBankAccountNumber.setText("---");

        if(profile.getiFSCCode() != null && !profile.getiFSCCode().equals("")) {
            textBankIFCSCode.setVisibility(View.VISIBLE);
            textBankIFCSCode.setText(profile.getiFSCCode());
        }else
            textBankIFCSCode.setText("---");

        if(profile.getPayMode() != null && !profile.getPayMode().equals("")) {
            textPaymentMode.setVisibility(View.VISIBLE);
            textPaymentMode.setText(profile.getPayMode());
        }else
            textPaymentMode.setText("---");

    }

    /**
     * Fills the company block with the same show-or-"---" rule as the bank and statutory sections.
     */
    public void createCompanyDetailsView() {


        if(profile.getPayGroupName() != null && !profile.getPayGroupName().equals("")) {
            textPayGroup.setVisibility(View.VISIBLE);
            textPayGroup.setText(profile.getPayGroupName());
        }else
            textPayGroup.setText("---");

        // The test uses the string form of the int associate ID, which is never null or empty, so
        // the associate code is always written, converted through string concatenation.
        if(Integer.toString(profile.getAssociateID())  != null && !Integer.toString(profile.getAssociateID()).equals("")) {
            textAssociateCode.setVisibility(View.VISIBLE);
            textAssociateCode.setText("" + profile.getAssociateCode());
        }else
            textAssociateCode.setText("---");


        if(profile.getFirstName() != null && !profile.getFirstName().equals("")) {
            textFirstName.setVisibility(View.VISIBLE);
            textFirstName.setText(profile.getFirstName());
        }else
            textFirstName.setText("---");

        if(profile.getLastName() != null && !profile.getLastName().equals("")) {
            textLastName.setVisibility(View.VISIBLE);
            textLastName.setText(profile.getLastName());
        }else
            textLastName.setText("---");

        if(profile.getGenderType() != null && !profile.getGenderType().equals("")) {
            textGender.setVisibility(View.VISIBLE);
            textGender.setText(profile.getGenderType().toString());
        }else
            textGender.setText("---");

        if(profile.getFatherName() != null && !profile.getFatherName().equals("")) {
            textFatherName.setVisibility(View.VISIBLE);
            textFatherName.setText(profile.getFatherName());
        }else
            textFatherName.setText("---");

        // The birth and joining dates are formatted with the same Constants.DATE_FORMAT as the
        // statutory dates.
        if(profile.getDateOfBirth() != null && !profile.getDateOfBirth().equals("")) {
            textDateOfBirth.setVisibility(View.VISIBLE);
            textDateOfBirth.setText(Constants.DATE_FORMAT.format(profile.getDateOfBirth()));
        }else
            textDateOfBirth.setText("---");

        if(profile.getDateOfJoining() != null && !profile.getDateOfJoining().equals("")) {
            textDateOfJoin.setVisibility(View.VISIBLE);
            textDateOfJoin.setText(Constants.DATE_FORMAT.format(profile.getDateOfJoining()));
        }else
            textDateOfJoin.setText("---");

        if(profile.getOffMailId() != null && !profile.getOffMailId().equals("")) {
            textOfficialEMail.setVisibility(View.VISIBLE);
            textOfficialEMail.setText(profile.getOffMailId());
        }else
            textOfficialEMail.setText("---");

        if(profile.getDepartment() != null && !profile.getDepartment().equals("")) {
            textDepart.setVisibility(View.VISIBLE);
            textDepart.setText(profile.getDepartment());
        }else
            textDepart.setText("---");

        if(profile.getDesignation() != null && !profile.getDesignation().equals("")) {
            textDesgn.setVisibility(View.VISIBLE);
            textDesgn.setText(profile.getDesignation());
        }else
            textDesgn.setText("---");

        if(profile.getLocation() != null && !profile.getLocation().equals("")) {
            textLocation.setVisibility(View.VISIBLE);
            textLocation.setText(profile.getLocation());
        }else
            textLocation.setText("---");

        if(profile.getAssociateGrade() != null && !profile.getAssociateGrade().equals("")) {
            textGrade.setVisibility(View.VISIBLE);
            textGrade.setText(profile.getAssociateGrade());
        }else
            textGrade.setText("---");

        if(profile.getCostCentre() != null && !profile.getCostCentre().equals("")) {
            textCostCentre.setVisibility(View.VISIBLE);
            textCostCentre.setText(profile.getCostCentre());
        }else
            textCostCentre.setText("---");

        if(profile.getMetro() != null && !profile.getMetro().equals("")) {
            textPlaceOfTaxDeduction.setVisibility(View.VISIBLE);
            textPlaceOfTaxDeduction.setText(profile.getMetro());
        }else
            textPlaceOfTaxDeduction.setText("---");

        if(profile.getManagerCode() != null && !profile.getManagerCode().equals("")) {
            textManagerCode.setVisibility(View.VISIBLE);
            textManagerCode.setText(profile.getManagerCode());
        }else
            textManagerCode.setText("---");

        if(profile.getManagerName() != null && !profile.getManagerName().equals("")) {
            textManagerName.setVisibility(View.VISIBLE);
            textManagerName.setText(profile.getManagerName());
        }else
            textManagerName.setText("---");

        if(profile.getMobileNo() != null && !profile.getMobileNo().equals("")) {
            textMobileNo.setVisibility(View.VISIBLE);
            textMobileNo.setText(profile.getMobileNo());
        }else
            textMobileNo.setText("---");

    }

    /**
     * Must run after onCreateView has set view and before any display method runs, because those
     * methods dereference these fields. onActivityCreated keeps that order.
     */
    private void setUpView() {
        textPayGroup = (TextView) view.findViewById(R.id.textPayGroup);
        textMobileNo = (TextView) view.findViewById(R.id.textMobileNo);
        textAssociateCode = (TextView) view.findViewById(R.id.textAssociateCode);
        textFirstName = (TextView) view.findViewById(R.id.textFirstName);
        textLastName = (TextView) view.findViewById(R.id.textLastName);
        textGender = (TextView) view.findViewById(R.id.textGender);
        textFatherName = (TextView) view.findViewById(R.id.textFatherName);
        textDateOfBirth = (TextView) view.findViewById(R.id.textDateOfBirth);
        textDateOfJoin = (TextView) view.findViewById(R.id.textDateOfJoin);
        textOfficialEMail = (TextView) view.findViewById(R.id.textOfficialEMail);
        textDepart = (TextView) view.findViewById(R.id.textDepart);
        textDesgn = (TextView) view.findViewById(R.id.textDesgn);
        textLocation = (TextView) view.findViewById(R.id.textLocation);
        textGrade = (TextView) view.findViewById(R.id.textGrade);
        textCostCentre = (TextView) view.findViewById(R.id.textCostCentre);
        textPlaceOfTaxDeduction = (TextView) view.findViewById(R.id.textPlaceOfTaxDeduction);
        textManagerCode = (TextView) view.findViewById(R.id.textManagerCode);
        textManagerName = (TextView) view.findViewById(R.id.textManagerName);
        textBankName = (TextView) view.findViewById(R.id.textBankName);
        textBankAccountNumber = (TextView) view.findViewById(R.id.textBankAccountNumber);
        textBankIFCSCode = (TextView) view.findViewById(R.id.textBankIFCSCode);
        textPaymentMode = (TextView) view.findViewById(R.id.textPaymentMode);
        textPFNumber = (TextView) view.findViewById(R.id.textPFNumber);
        textPFApplicableFrom = (TextView) view.findViewById(R.id.textPFApplicableFrom);
        textESILocation = (TextView) view.findViewById(R.id.textESILocation);
        textPTaxLocation = (TextView) view.findViewById(R.id.textPTaxLocation);
        textPANCardNumber = (TextView) view.findViewById(R.id.textPANCardNumber);
        textGratuityApplicable = (TextView) view.findViewById(R.id.textGratuityApplicable);
        textConfirmationPeriod = (TextView) view.findViewById(R.id.textConfirmationPeriod);
        textDateofRetirement = (TextView) view.findViewById(R.id.textDateofRetirement);
        textPFApplicable = (TextView) view.findViewById(R.id.textPFApplicable);
        textESINumber = (TextView) view.findViewById(R.id.textESINumber);
        textESIDispensary = (TextView) view.findViewById(R.id.textESIDispensary);
        textLWFLocation = (TextView) view.findViewById(R.id.textLWFLocation);
        textTaxApplicable = (TextView) view.findViewById(R.id.textTaxApplicable);
        textJoiningNoticePeriodDays = (TextView) view.findViewById(R.id.textJoiningNoticePeriodDays);
        textDateofConfirmation = (TextView) view.findViewById(R.id.textDateofConfirmation);
        textDateofProbationary = (TextView) view.findViewById(R.id.textDateofProbationary);
        layoutPermenentAddr = view.findViewById(R.id.layoutPermanentAddr);
        layoutTempEmail = view.findViewById(R.id.layoutTempEmail);
        layoutCityPincode = view.findViewById(R.id.layoutCityPincode);
        layoutTempPhone = view.findViewById(R.id.layoutTempPhone);
        textAddr = (TextView) view.findViewById(R.id.textAddr);
        textCity = (TextView) view.findViewById(R.id.textCity);
        textDistrict = (TextView) view.findViewById(R.id.textDistrict);
        textState = (TextView) view.findViewById(R.id.textState);
        textCityPincode = (TextView) view.findViewById(R.id.textCityPincode);
        textEmail = (TextView) view.findViewById(R.id.textEmail);
        textPhone = (TextView) view.findViewById(R.id.textPhone);
        layoutPresentAddr = view.findViewById(R.id.layoutPresentAddr);
        layoutPresentPhone = view.findViewById(R.id.layoutPresentPhone);
        textPresentAddr = (TextView) view.findViewById(R.id.textPresentAddr);
        textPresentCity = (TextView) view.findViewById(R.id.textPresentCity);
        textPresentDistrict = (TextView) view.findViewById(R.id.textPresentDistrict);
        textPresentState = (TextView) view.findViewById(R.id.textPresentState);
        textPerPhone = (TextView) view.findViewById(R.id.textPerPhone);

        // The form stays hidden while loading and is revealed in onRequestCompleted, so a failed
        // load leaves it hidden.
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Static form of the dial action for callers that have only a Context. It builds the same tel:
     * URI and dial intent as callNumber.
     */
    public static void makeCall(Context context, String phoneNo) {
        Uri uri = Uri.parse("tel:" + phoneNo);
        context.startActivity(new Intent(Intent.ACTION_DIAL).setData(uri));
    }

    /**
     * Marks a new request as in flight, shows the progress dialog and starts the asynchronous
     * profile fetch with this fragment as listener.
     */
    public void loadData() {

        requestCompleted = false;
        // The dialog is indeterminate and cancelable, and a touch outside also dismisses it.
        // Dismissing it does not stop the request, so the callbacks dismiss it only if it is still
        // referenced.
        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
        progressDialog.setCanceledOnTouchOutside(true);
        service.getEmployeeProfile(employeeCode, this);
    }

    /**
     * Puts the employee code in the fragment arguments, which the framework keeps across
     * recreation and which onCreate reads back under the same key.
     */
    public static AssociatesFragment createFragment(String employeeCode) {
        AssociatesFragment fragment = new AssociatesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE_CODE, employeeCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Releases the progress dialog before anything else, so it is dismissed even when the fragment
     * has since been detached.
     */
    @Override
    public void onRequestCompleted(List<MyProfile> data) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // With no activity the fragment is detached and there is nothing to update, so the
        // callback stops after releasing the dialog.
        if (getActivity() == null)
            return;
        // An empty result leaves profile as it was, which is null on the first load, and
        // displayViews then hides the root view after the toast.
        if(data.size() > 0)
            profile = data.get(0); // only the first profile is used
        else
            Toast.makeText(getActivity(), "Unable to load the employee profile", Toast.LENGTH_LONG).show();
        // Shows the scroll view before filling it. displayViews may still hide the root view when
        // no profile exists.
        scrollView.setVisibility(View.VISIBLE);
        displayViews();
    }

    /**
     * Releases the dialog the same way as on success but leaves the form hidden, and reports the
     * service's message in a dialog.
     */
    @Override
    public void onRequestFailed(String message) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Skips the error dialog when the fragment has no activity, since none can be shown then.
        if (getActivity() == null)
            return;
        DialogHelper.showDialog(getActivity(), null, message);
    }
}
