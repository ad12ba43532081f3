/*
 * Builds and sends the requests for the server's Authentication service. Each public method packs
 * its arguments into a body and hands it to the inherited callMethod with a method name, request
 * code 0 and the caller's listener, so results arrive only through that listener. TestURL and
 * GetCompanies send an empty body. Authenticate adds device details that it reads through the
 * context, and ChangePassword sends both passwords. The three login-time calls pass false as
 * callMethod's fourth argument, while ChangePassword passes true.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.WalletApplication;
import crystal.mobilewallet.util.GCMHelper;
import crystal.mobilewallet.util.Helper;
import crystal.webservice.EmptyJson;
import crystal.webservice.RequestCompletedListener;

public class AuthenticationService extends WalletWebService {
    private static final String SERVICE_NAME = "Authentication";
    private static final String METHOD_AUTHENTICATE = "Authenticate";
    private static final String METHOD_GET_COMPANIES = "GetCompanies";
    private static final String METHOD_TEST_URL = "TestURL";
    public static final String METHOD_CHANGE_PASSWORD = "ChangePassword";

    /**
     * Hands an explicit base URL to the superclass; the one-argument constructor below leaves that
     * choice to WalletWebService.
     */
    public AuthenticationService(Context context, String BaseURL) {
        super(context, BaseURL);
    }

    public AuthenticationService(Context context) {
        super(context);
    }

    public void TestURL(RequestCompletedListener RequestCompleted) {
        callMethod(METHOD_TEST_URL, 0, new EmptyJson(), false, RequestCompleted);
    }

    public void GetCompanies(RequestCompletedListener RequestCompleted) {
        callMethod(METHOD_GET_COMPANIES, 0, new EmptyJson(), false, RequestCompleted);
    }

    public void ChangePassword(String CurrentPassword, String NewPassword, RequestCompletedListener RequestCompleted) {
        ChangePasswordRequest Request = new ChangePasswordRequest(CurrentPassword, NewPassword);
        callMethod(METHOD_CHANGE_PASSWORD, 0, Request, true, RequestCompleted);
    }

    /**
     * Besides the credentials, fills in the fixed platform tag "android", the app's version code,
     * the GCM registration id and the phone IMEI, with the last two looked up through getContext()
     * at call time.
     */
    public void Authenticate(int CompanyId, String UserName, String Password, RequestCompletedListener RequestCompleted) {
        AuthenticationRequest Request = new AuthenticationRequest();
        Request.companyId = CompanyId;
        Request.userName = UserName;
        Request.password = Password;
        Request.type = "android";
        Request.versionCode = WalletApplication.VERSION_CODE;
        Request.registrationId = GCMHelper.getGcmId(getContext());
        Request.IMEI = Helper.getPhoneIMEI(getContext());

        callMethod(METHOD_AUTHENTICATE, 0, Request, false, RequestCompleted);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * The SerializedName values, not the field names, are the JSON keys sent, so renaming a Java
     * field leaves the payload unchanged while editing an annotation changes it; note the mixed
     * casing of "type" and "versionCode".
     */
    private class AuthenticationRequest {
        @SerializedName("CompanyId")
        public int companyId;
        @SerializedName("UserName")
        public String userName;
        @SerializedName("Password")
        public String password;
        @SerializedName("IMEI")
        public String IMEI;
        @SerializedName("type")
        public String type;
        @SerializedName("versionCode")
        public int versionCode;
        @SerializedName("RegistrationId")
        public String registrationId;
    }


    /**
     * Its fields are private and set only by the constructor; Gson reads fields directly, so they
     * are still written to the body.
     */
    private class ChangePasswordRequest
    {
        @SerializedName("CurrentPassword")
        private String currentPassword;
        @SerializedName("NewPassword")
        private String newPassword;

        public ChangePasswordRequest(String CurrentPassword, String NewPassword){
            currentPassword = CurrentPassword;
            newPassword = NewPassword;
        }
    }
}
