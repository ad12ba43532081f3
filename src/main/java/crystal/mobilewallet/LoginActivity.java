/*
 * Decides at launch whether to go straight to the dashboard or take the user through server setup
 * and sign-in. onCreate checks the app version and runtime permissions. continueLogin then either
 * opens DashboardActivity or, when a fresh login or password is required, asks for a server URL if
 * none is stored and loads the company list. showLoginPage builds the form, and onLoginClick
 * either checks the password locally or calls WalletLoginService.Authenticate, whose result comes
 * back through the LoginListener methods. The progressDialog field is shared by these requests: a
 * dialog is shown only when the field is null, and the field is cleared on failure.
 */
package crystal.mobilewallet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import crystal.android.actionbar.ActionBarActivity;
import crystal.mobilewallet.beans.Company;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.service.WalletLoginService;
import crystal.mobilewallet.service.web.WalletWebService;
import crystal.mobilewallet.util.GCMHelper;
import crystal.util.DialogHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.service.LoginListener;

import java.util.List;

public class LoginActivity extends ActionBarActivity implements LoginListener, ActivityCompat.OnRequestPermissionsResultCallback{
    private Spinner spinnerCompany;

    private EditText editUserName, editPassword;
    protected ProgressDialog progressDialog;

    private static final int SHOW_HOME = 8951;
    private static final int REQUEST_PERMISSIONS = 541;
    private WalletLoginService loginService;
    /**
     * Set by continueLogin from the service; together with a stored Login it decides whether
     * showLoginPage shows the auto-login-failed notice.
     */
    private boolean requiredLogin;
    /**
     * When true and a user is already stored, onLoginClick checks the typed password locally
     * instead of calling the server.
     */
    private boolean requiredPassword = false;
    /**
     * Read from Login.getSingleton() in onCreate; a non-null value means a user signed in before.
     */
    private Login login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        login = Login.getSingleton();
        if (!isExipred(this)) {
            // An Exit extra closes this activity at once, before any version or permission check.
            if (getIntent().getBooleanExtra("Exit", false)) {
                finish();
            } else {
               // When CheckVersion returns false, nothing else runs here and loginService stays
               // unset.
               if (new UpdateApplication(this).CheckVersion()) {
                    loginService = new WalletLoginService(this);
                    getSupportActionBar().hide();
                     // If permissions are missing, hasPermissions has already asked for them, and
                     // login resumes in onRequestPermissionsResult.
                     if (hasPermissions()) {
                        continueLogin();
                    }
                }
            }
        }
    }

    /**
     * Relies on loginService, which onCreate sets before either call path can reach here.
     */
    private void continueLogin() {
        requiredLogin = loginService.isRequiredLogin();
        requiredPassword = SettingsActivity.requiredPassword(this);
        // Registration comes before the branch below, so it is attempted whether or not the user
        // ends up at the dashboard.
        registerToGCM();

        // Example: a stored user with neither flag set goes straight to the dashboard, while the
        // same user with requiredPassword set lands on the login form to re-enter the password.
        if (login != null && !requiredLogin && !requiredPassword) {
            gotoHomeScreen();
        } else {
            // Without a stored base URL the server cannot be asked for companies, so the URL
            // screen comes first, and connectServer calls getCompanies later.
            if (WalletWebService.getBaseURL(this) == null) {
                getBaseURLFromUser();
            } else {
                getCompanies();
            }
        }
    }

    private boolean hasPermissions() {
        boolean hasPermissions = true;
        String[] requiredPermission = {
                "android.permission.INTERNET",
                "android.permission.WAKE_LOCK",
                "android.permission.CHANGE_NETWORK_STATE",
                "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.READ_PHONE_STATE",
        };

        // Every permission is checked rather than stopping at the first missing one, and the full
        // list is requested again, including the ones already granted.
        for (String permission : requiredPermission) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }
        }

        if (!hasPermissions) {
            ActivityCompat.requestPermissions(this, requiredPermission, REQUEST_PERMISSIONS);
            return false;
        }

        return true;
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the request is cancelled (empty results) or the result arrays differ in length the
        // permissions are requested again. Otherwise, granted or denied, login continues.
        if (grantResults.length == 0 || permissions.length != grantResults.length) {
            Toast.makeText(this, "We need all those permission to continue", Toast.LENGTH_SHORT).show();
            hasPermissions();
        } else {
            continueLogin();
        }
    }

    /**
     * An empty stored GCM id means registration has not happened yet; the register call gets the
     * application context, which is not tied to this activity's lifecycle.
     */
    private void registerToGCM() {
        if (GCMHelper.getGcmId(getContext()).length() == 0)
            GCMHelper.registerInBackground(getApplicationContext());
    }

    private void gotoHomeScreen() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivityForResult(intent, SHOW_HOME);
    }

    /**
     * Whatever result the dashboard returns, this activity finishes, so leaving the dashboard does
     * not land back on the login form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_HOME) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getCompanies() {
        // When connectServer has just succeeded, its Connecting dialog is still showing, so this
        // reuses it instead of opening a second one.
        if (null == progressDialog)
            progressDialog = ProgressDialog.show(getContext(), null, "Loading...");

        loginService.GetCompanies(new IRequestListener<List<Company>>() {

            @Override
            public void onRequestFailed(String error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                progressDialog = null;
                // Without companies there is nothing to log into, so closing the error dialog also
                // closes the activity.
                DialogHelper.showDialog(LoginActivity.this.getContext(),
                        "Loading Companies", error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.this.finish();
                            }
                        });
            }

            @Override
            public void onRequestCompleted(List<Company> data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showLoginPage(data);
            }
        }, false);
    }

    public void showLoginPage(List<Company> data) {
        setContentView(R.layout.login_layout);
        // This local hides the field of the same name and is read fresh from the singleton.
        Login login = Login.getSingleton();

        spinnerCompany = (Spinner) findViewById(R.id.spinnerCompany);
        editUserName = (EditText) findViewById(R.id.editUserName);
        editPassword = (EditText) findViewById(R.id.editPassword);


        ArrayAdapter<Company> adapterCompany = new ArrayAdapter<Company>(this, R.layout.drop_down_selected_item, data);
        adapterCompany.setDropDownViewResource(R.layout.drop_down_item);
        spinnerCompany.setAdapter(adapterCompany);

        // A returning user may only re-enter the password: the user name and company are fixed to
        // the stored values.
        if (login != null) {

            editUserName.setEnabled(false);
            int companyId = WalletLoginService.getCompanyId(this);
            // Linear scan for the stored company id; if none matches, the spinner keeps its
            // default first entry.
            for (int i = 0; i < data.size(); i++) {

                Company company = data.get(i);
                if (company.getCompanyId() == companyId) {
                    spinnerCompany.setSelection(i);
                    break;
                }
            }
            spinnerCompany.setEnabled(false);
            editUserName.setText(Login.getSingleton().getUsername());
            editPassword.requestFocus();
        }

        // The default notice is replaced with the service's own message only when that message is
        // non-empty.
        if (requiredLogin && Login.getSingleton() != null) {
            findViewById(R.id.textAutoLoginFailed).setVisibility(View.VISIBLE);
            findViewById(R.id.textSelectCompany).setVisibility(View.GONE);

            String requiredLoginMessage = loginService.getRequiredLoginMessage();
            if (requiredLoginMessage != null && requiredLoginMessage.length() > 0) {
                ((TextView) findViewById(R.id.textAutoLoginFailed)).setText(requiredLoginMessage);
            }
        } else {
            findViewById(R.id.textSelectCompany).setVisibility(View.VISIBLE);
        }

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key acts like the login button and then hides the keyboard;
                // returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        // on login button click
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onLoginClick() {
        Login login = Login.getSingleton();
        // getSelectedItem returns null when the company list is empty.
        Company company = (Company) spinnerCompany.getSelectedItem();
        if (company == null) {
            Toast.makeText(getContext(), "Select a company", Toast.LENGTH_SHORT).show();
            return;
        }

        // The user name is trimmed but the password is not, so spaces in a password count.
        String UserName = editUserName.getText().toString().trim();
        if (UserName.length() == 0) {
            Toast.makeText(getContext(), "Enter user name", Toast.LENGTH_SHORT).show();
            return;
        }

        String Password = editPassword.getText().toString();
        if (Password.length() == 0) {
            Toast.makeText(getContext(), "Enter password", Toast.LENGTH_SHORT).show();
            return;
        }

        // No server call is made on this path, so no progress dialog is shown, and the result goes
        // straight to onLoginComplete or onLoginFailed.
        if (login != null && requiredPassword) {
            if (Password.equals(WalletLoginService.getPassword(this))) {
                onLoginComplete("Successful", UserName);
            } else {
                onLoginFailed("Invalid password");
            }

        } else {
            if (null == progressDialog)
                progressDialog = ProgressDialog.show(getContext(), null, "Logging...");

            // The activity itself is the listener, so the outcome arrives in onLoginComplete or
            // onLoginFailed.
            loginService.Authenticate(company.getCompanyId(), UserName, Password, this);
        }
    }

    /**
     * Lets the anonymous listeners reach the activity as a Context without writing
     * LoginActivity.this.
     */
    public Context getContext() {
        return this;
    }

    private void getBaseURLFromUser() {
        setContentView(R.layout.get_url_layout);
        final EditText editServerURL = (EditText) findViewById(R.id.editServerURL);
        final Button connect = (Button) findViewById(R.id.buttonConnect);
        editServerURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key and the Connect button both pass the trimmed text to
                    // connectServer.
                    connectServer(editServerURL.getText().toString().trim());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(connect.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });

        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectServer(editServerURL.getText().toString().trim());
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void connectServer(String baseURL) {
        // Because callers trim the text, an entry made only of spaces is also rejected here,
        // before any request is sent.
        if (baseURL.length() == 0) {
            Toast.makeText(getContext(), "Enter server URL", Toast.LENGTH_SHORT).show();
            return;
        }

        if (null == progressDialog)
            progressDialog = ProgressDialog.show(getContext(), null, "Connecting...");

        loginService.TestURL(baseURL, new IRequestListener<Boolean>() {

            @Override
            public void onRequestFailed(String error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                progressDialog = null;
                DialogHelper.showDialog(getContext(), "Connect", error);
            }

            @Override
            public void onRequestCompleted(Boolean data) {
                // The Connecting dialog is left open here; getCompanies reuses it and dismisses it
                // when the company request ends.
                getCompanies();
            }
        });
    }

    @Override
    public void onLoginComplete(String Message, String UserName) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        gotoHomeScreen();
    }


    @Override
    public void onLoginFailed(String Message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets the next login attempt show a new dialog.
        progressDialog = null;

        DialogHelper.showDialog(getContext(), "Login", Message);
    }

    /**
     * Helper method to check if app expired.
     */
    public static boolean isExipred(Context context) {
        return false;
    }
}
