/*
 * Handles login, company lookup, server URL checking and password change on top of LoginService.
 * On success Authenticate writes the session id, user name, password and company id to the default
 * SharedPreferences under the public key constants. The static getters read these values back
 * through SyncService's preference helpers, so other code can use them without an instance. The
 * Bundle overload of Authenticate and AutoLogin both route into the four-argument Authenticate.
 * GetCompanies keeps the company list in a local table and asks the server only when a refresh is
 * requested or no non-empty list has been stored yet.
 */
package crystal.mobilewallet.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import crystal.mobilewallet.beans.Company;
import crystal.mobilewallet.beans.Login;
import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.service.web.AuthenticationService;
import crystal.mobilewallet.service.web.WalletWebService;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.service.LoginListener;
import crystal.webservice.service.LoginService;
import crystal.webservice.service.SyncService;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class WalletLoginService extends LoginService
{
	public static final String USER_NAME = "UserName";
	public static final String PASSWORD = "Password";
	public static final String COMPANY_ID = "CompanyID";
	public static final String SESSION_ID = "SessionID";
	/**
	 * Preference flag recording whether a non-empty company list has been saved locally.
	 */
	private static final String COMPANY_LOADED = "CompanyLoaded";
	public WalletLoginService(Context context)
	{
		super(context);
	}

	public static int getCompanyId(Context context)
	{
		return SyncService.getPreferenceInt(context, COMPANY_ID);
	}
	
	public static String getUserName(Context context)
	{
		return SyncService.getPreference(context, USER_NAME);
	}
	
	public static String getPassword(Context context)
	{
		return SyncService.getPreference(context, PASSWORD);
	}
	
	public void Authenticate(final int companyId, final String userName, final String password, final LoginListener listener)
	{
		AuthenticationService service = new AuthenticationService(getContext());
		service.Authenticate(companyId, userName, password, new RequestCompletedListener()
		{
			
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
			{
				String Message = getMessage(StatusCode, Headers);
				// Success also requires a session id header, so a 200 reply without one is handled
				// as a failure.
				String SessionID = getSessionID(Headers);
				if(StatusCode == HttpStatus.SC_OK && SessionID != null && Data != null)
				{
					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
					setRequiredLogin(false);
					Login login = (Login) Data;
					// commit() writes synchronously, so the session and credentials are stored
					// before login.save and the listener run.
					preference.edit().putString(SESSION_ID, SessionID).putString(USER_NAME, userName).putString(PASSWORD, password).putInt(COMPANY_ID, companyId).commit();
					login.save(getContext());
					listener.onLoginComplete("Successful", userName);
				}
				else
				{
					// Only a 200 reply that lacked a session id or data passes the server message
					// to setRequiredLogin; other status codes just report the failure.
					if(StatusCode == 200)
						setRequiredLogin(Message);
					listener.onLoginFailed(Message);
				}
			}
		});
	}
	
	/**
	 * Returns true when a server request was started and the listener fires later; returns false
	 * when the listener was already called from the local table before returning.
	 */
	public boolean GetCompanies(final IRequestListener<List<Company>> listener, boolean refresh)
	{
		// For example, refresh false with the loaded flag true takes the local branch; refresh
		// true always goes to the server.
		if(refresh || !SyncService.getPreferenceBoolean(getContext(), COMPANY_LOADED))
		{
			AuthenticationService service = new AuthenticationService(getContext());
			service.GetCompanies(new RequestCompletedListener() 
			{
				
				@Override
				public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
				{
					String Message = getMessage(StatusCode, Headers);
					if(StatusCode == HttpStatus.SC_OK && Data != null)
					{
						@SuppressWarnings("unchecked")
						List<Company> companies = (List<Company>) Data;
						TableHelper<Company> helper = null;
						SQLiteDatabase db = null;
						try
						{
							helper = DataSetHelper.getTableHelper(getContext(), WalletDatabase.class, Company.class);
							db = helper.getWritableDatabase();
							for(Company company : companies)
							{
								helper.insertOrUpdate(db, company);
							}
							// An empty list stores false, so the next call without refresh queries
							// the server again.
							SyncService.setPreference(getContext(), COMPANY_LOADED, companies.size() > 0);
							listener.onRequestCompleted(companies);
						} 
						catch (Exception e)
						{
							Log.e("GetCompanies", "Error", e);
							// The listener gets a generic message; the exception details only go
							// to the log.
							listener.onRequestFailed("Unable to Process Request");
						}
						finally
						{
							if(db != null)
								db.close();
							if(helper != null)
								helper.close();
						}
					}
					else
						listener.onRequestFailed(Message);
				}
			});
			return true;
		}
		else
		{
			TableHelper<Company> helper = null;
			SQLiteDatabase db = null;
			try
			{
				helper = DataSetHelper.getTableHelper(getContext(), WalletDatabase.class, Company.class);
				db = helper.getWritableDatabase();
				// Local branch: the cached list is read and the listener is called synchronously
				// before the method returns false.
				List<Company> companies = helper.getList(db, null, null, null, null);
				listener.onRequestCompleted(companies);
			} 
			catch (Exception e)
			{
				Log.e("GetCompanies", "Error", e);
				listener.onRequestFailed("Unable to Process Request");
			}
			finally
			{
				if(db != null)
					db.close();
				if(helper != null)
					helper.close();
			}
				
			return false;
		}
	}
	
	public void TestURL(final String baseURL, final IRequestListener<Boolean> listener)
	{
		String fullURL = baseURL;
		if(!fullURL.startsWith("http"))
			fullURL = "http://" + fullURL;
		if(!fullURL.endsWith("/"))
			fullURL += "/";
		fullURL += "WalletMobile";
		final String baseURLFinal = fullURL;
		AuthenticationService service = new AuthenticationService(getContext(), baseURLFinal);
		service.TestURL(new RequestCompletedListener(){

			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
			{
				String Message = getMessage(StatusCode, Headers);
				if(StatusCode == HttpStatus.SC_OK)
				{
					// The base URL is saved only after the test request returns 200, so an
					// unreachable address is never stored.
					WalletWebService.setBaseURL(getContext(), baseURLFinal);
					listener.onRequestCompleted(true);
				}
				else
					listener.onRequestFailed(Message);
			}});
	}
	
	@Override
	public void Authenticate(Bundle bundle, LoginListener listener)
	{
		// The Bundle uses the same keys as the stored preferences; a missing company id reads as 0
		// from getInt.
		Authenticate(bundle.getInt(COMPANY_ID), bundle.getString(USER_NAME), bundle.getString(PASSWORD), listener);
	}

	@Override
	public boolean AutoLogin(LoginListener listener)
	{
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
		// -1 marks "no stored company"; all three values must be present to attempt a silent
		// login.
		int companyId = preference.getInt(COMPANY_ID, -1);
		String UserName = preference.getString(USER_NAME, null);
		String Password = preference.getString(PASSWORD, null);
		if(companyId != -1 && UserName != null && Password != null)
		{
			Authenticate(companyId, UserName, Password, listener);
			return true;
		}
		else
		{
			// Without stored credentials no request is made; login is marked as required and false
			// tells the caller to show a login screen.
			setRequiredLogin(true);
			return false;
		}
	}


	public void ChangePassword(final String currentPassword, final String newPassword, final RequestCompletedListener listener)
	{
		AuthenticationService service = new AuthenticationService(getContext());
		service.ChangePassword(currentPassword, newPassword, new RequestCompletedListener()
		{
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode, String StatusLine, Object Data, Header[] Headers)
			{
				String Message = getMessage(StatusCode, Headers);
				// The stored password changes only on status 200 with the exact message
				// "Successful"; the listener is always called, with the message as status line and
				// no data.
				if(StatusCode == 200 && Message.equals("Successful"))
				{
					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getContext());
					preference.edit().putString(PASSWORD, newPassword).commit();
				}
				listener.onRequestCompleted(RequestCode, StatusCode, Message, null, Headers);
			}
		});
	}

	@Override
	public String getSessionIDHeaderKey()
	{
		// Header name used to carry the session id.
		return "SessionId";
	}

	@Override
	public String getSessionID()
	{
		return getSessionID(getContext());
	}
	
	public static String getSessionID(Context context)
	{
		return SyncService.getPreference(context, SESSION_ID);
	}

	public static void clearSessionID(Context context)
	{
		// The String cast selects the String overload of setPreference so that null clears the
		// stored session id.
		SyncService.setPreference(context, SESSION_ID, (String) null);
	}
}
