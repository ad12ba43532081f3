/*
 * Extends the base sync helper so each sync also carries a to-date, kept in the default shared
 * preferences under the sync ID plus "_ToDate". createRequest sends the stored date as
 * day/month/year text. onSync stores the server's ToDate header for the next request, and
 * resetting the preferences also clears it.
 */
package crystal.webservice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import crystal.util.Constants;
import crystal.util.HeaderUtil;
import crystal.util.sqlite.IDatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

public class ToDateSyncHelper<T> extends SyncHelper<T> {

	public ToDateSyncHelper(Context context, 
            Class<? extends AbstractWebService> webService, 
            String url, 
            Class<T> model) {
	    super(context, 
	            webService, 
	            url, 
	            model);
    }
	
	@Override
	public Date getSyncDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(getSyncID());
		builder.append("_SyncDate");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return new Date(sp.getLong(builder.toString(), 0));
    }

	@Override
    protected void resetSharedPreference(SharedPreferences.Editor editor) {
	    // Keeps the base removals and also drops the stored to-date, so later requests fall back
	    // to the epoch.
	    super.resetSharedPreference(editor);
	    StringBuilder builder = new StringBuilder();
	    builder.append(getSyncID());
	    builder.append("_ToDate");
	    editor.remove(builder.toString());
    }
	
	@Override
    public SyncRequestBean createRequest() {
	    return new ToDateSyncRequestBean();
    }
	
	@Override
    public void onSync(IDatabaseHelper<T> instance, SQLiteDatabase db, Object Data, Header[] Headers) {
	    super.onSync(instance, db, Data, Headers);
	    // If parsing fails, the exception is swallowed and the previously stored to-date stays.
	    String value = HeaderUtil.getValue(Headers, "ToDate");
	    try {
	        Date date = Constants.DATE_FORMAT.parse(value);
	        setToDate(date);
        }
        catch (ParseException e) { }
    }
	
	/**
	 * Non-static so it can read the enclosing helper's sync ID and stored to-date.
	 */
	public class ToDateSyncRequestBean extends SyncRequestBean {
		
		public String ToDate;
		
		public ToDateSyncRequestBean() {
			super(ToDateSyncHelper.this);
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			// The date is formatted once, when the bean is built, so later updates to the stored
			// date are not reflected.
			ToDate = formatter.format(getToDate());
		}
	}
	
	public Date getToDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(getSyncID());
		builder.append("_ToDate");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    return new Date(sp.getLong(builder.toString(), 0));
    }

    public void setToDate(Date date) {
		StringBuilder builder = new StringBuilder();
		builder.append(getSyncID());
		builder.append("_ToDate");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    // commit writes synchronously, so a request built right after onSync sees the new date.
	    sp.edit().putLong(builder.toString(), date.getTime()).commit();
    }
}
