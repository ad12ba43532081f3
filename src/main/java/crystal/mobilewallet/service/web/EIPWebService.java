/*
 * Builds request bodies for the "EIP" service and hands them to the inherited callMethod or
 * downloadFile, which report back through the caller's RequestCompletedListener. Lookups such as
 * GetPolicy or GetTDSForm send an empty JsonWebObject. File downloads put an id, a formatted month
 * or TDS section keys into an org.json JSONObject for downloadFile. ReferJobOpening and
 * DeclareTDSForm build a MultipartEntity so a local file can travel with the text fields, and
 * every call passes 0 and true as its second and fourth arguments.
 */
package crystal.mobilewallet.service.web;

import android.content.Context;

import crystal.mobilewallet.eip.beans.TDSForm;
import crystal.util.Constants;
import crystal.util.FileTypeHelper;
import crystal.webservice.JsonBuilder;
import crystal.webservice.JsonWebObject;
import crystal.webservice.RequestCompletedListener;

import java.io.File;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class EIPWebService extends WalletWebService {
	public static final String METHOD_REFER_JOB_OPENING = "ReferJobOpening";
	public static final String METHOD_GET_TDSFORM = "GetTDSForm";
	public static final String METHOD_DECLARE_TDS_FORM = "DeclareTDSForm";
	public static final String METHOD_SAVE_USERPOLL = "SaveUserPoll";
	public static final String METHOD_DOWNLOAD_PAYSLIP = "DownloadPayslip";
	public static final String METHOD_DOWNLOAD_TAXSHEET = "DownloadTaxSheet";
	public static final String METHOD_DOWNLOAD_TDS_ATTACHMENT = "DownloadTDSAttachment";
	public static final String METHOD_SEND_WISHES = "SendWishes";
	public static final String METHOD_GET_POLICY = "GetPolicy";

	private static final String SERVICE_NAME = "EIP";
	public static final String SYNC_ANNOUNCEMENT = "SyncAnnouncement";
	public static final String SYNC_EVENT = "SyncEvent";
	public static final String SYNC_THOUGHT = "SyncThought";
	public static final String SYNC_BUYSELL = "SyncBuySell";
	public static final String SYNC_POLLING = "SyncPolling";
	public static final String SYNC_JOBOPENING = "SyncJobOpening";
	public static final String SYNC_ALL_ANNIVERSARY = "SyncAnniversary";
	public static final String SYNC_PAYSLIP = "SyncPayslip";
	public static final String METHOD_DOWNLOAD_POLICY = "DownloadPolicy";
	public static final String METHOD_GET_MAGAZINE = "GetMagazine";
	public static final String METHOD_DOWNLOAD_MAGAZINE = "DownloadMagazine";

	public EIPWebService(Context context) {
		super(context);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	public void GetPolicy(RequestCompletedListener listener) {
		// The body is empty, so the method name alone selects what the service returns.
		JsonWebObject json = new JsonWebObject();
		callMethod(METHOD_GET_POLICY, 0, json, true, listener);
	}

	public void GetMagazine(RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		callMethod(METHOD_GET_MAGAZINE, 0, json, true, listener);
	}

	public void GetTDSForm(RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		callMethod(METHOD_GET_TDSFORM, 0, json, true, listener);
	}

	/**
	 * Unlike DownloadPaySlip, this sends the payslip method name through callMethod with no month
	 * and without using downloadFile.
	 */
	public void GetPaySlip(RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		callMethod(METHOD_DOWNLOAD_PAYSLIP, 0, json, true, listener);
	}

	public void GetTaxSheet(RequestCompletedListener listener) {
		JsonWebObject json = new JsonWebObject();
		callMethod(METHOD_DOWNLOAD_TAXSHEET, 0, json, true, listener);
	}

	/**
	 * The id goes out as a JSON number under "id"; DownloadMagazine builds the same body under its
	 * own method name.
	 */
	public void DownloadPolicy(int id, RequestCompletedListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (Exception e) {
		}
		downloadFile(METHOD_DOWNLOAD_POLICY, 0, json, true, listener);
	}

	public void DownloadMagazine(int id, RequestCompletedListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (Exception e) {
		}
		downloadFile(METHOD_DOWNLOAD_MAGAZINE, 0, json, true, listener);
	}

	public void DownloadPaySlip(Date payMonthYear,
			RequestCompletedListener listener) {
		JSONObject json = new JSONObject();
		try {
			// The date is sent as text from Constants.DATE_FORMAT, the same formatter the leave,
			// permission and report services use for their dates.
			json.put("PayMonthYear", Constants.DATE_FORMAT.format(payMonthYear));
		} catch (Exception e) {
		}

		downloadFile(METHOD_DOWNLOAD_PAYSLIP, 0, json, true, listener);
	}

	public void DownloadTaxSheet(Date payMonthYear,
			RequestCompletedListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("PayMonthYear", Constants.DATE_FORMAT.format(payMonthYear));
		} catch (Exception e) {
		}

		downloadFile(METHOD_DOWNLOAD_TAXSHEET, 0, json, true, listener);
	}

	public void DownloadTDSAttachment(int sectionID, int subSectionID,
			String file, RequestCompletedListener listener) {
		// Section id, subsection id and file name are sent together in one JSON body for
		// downloadFile.
		JSONObject json = new JSONObject();
		try {
			json.put("SectionId", sectionID);
			json.put("SubSectionId", subSectionID);
			json.put("File", file);
		} catch (Exception e) {
		}
		downloadFile(METHOD_DOWNLOAD_TDS_ATTACHMENT, 0, json, true, listener);
	}

	public void ReferJobOpening(String jsonData,
			RequestCompletedListener listener) {
		try {
			// The referral arrives as one JSON string, and its fields are read with optString, so
			// a missing key becomes an empty text part rather than an error.
			JSONObject jsonObject = new JSONObject(jsonData);
			
			MultipartEntity data = new MultipartEntity();
			data.addPart("JobId", new StringBody(jsonObject.optString("JobId")));
			data.addPart("CandidateName",
					new StringBody(jsonObject.optString("CandidateName")));
			data.addPart("CandidatePhone",
					new StringBody(jsonObject.optString("CandidatePhone")));
			data.addPart("CurrentEmployer",
					new StringBody(jsonObject.optString("CurrentEmployer")));
			// ResumeFile is a local path taken from the JSON, and FileTypeHelper picks its MIME
			// type from the file name alone.
			File resumeFile = new File(jsonObject.optString("ResumeFile"));			
			data.addPart("ResumeFile", new FileBody(resumeFile, FileTypeHelper.getMimeType(resumeFile.getName())));
			super.callMethod(METHOD_REFER_JOB_OPENING, 0, data, true, listener);
		} catch (Exception e) {
			// Any exception in the block, including malformed jsonData, is turned into a direct
			// listener call with 0, -11, an empty string, null and an empty header array instead
			// of reaching the caller.
			listener.onRequestCompleted(0, -11, "", null, new Header[0]);
		}
	}

	public void DeclareTDSForm(TDSForm form, File file,
			RequestCompletedListener listener) {
		try {
			JsonBuilder builder = new JsonBuilder();
			MultipartEntity data = new MultipartEntity();
			// JsonBuilder serializes the whole TDSForm into a single text part named "Form".
			data.addPart("Form", new StringBody(builder.toJson(form)));
			
			// The attachment is optional. A file that does not exist is left out and the form is
			// sent alone, while a null file throws here and ends in the catch below.
			if (file.exists()) {
				// No MIME type is given here, unlike the resume part in ReferJobOpening.
				data.addPart("Attachments", new FileBody(file));
			}
			callMethod(METHOD_DECLARE_TDS_FORM, 0, data, true, listener);
		} catch (Exception e) {
			// This uses the same failure path as ReferJobOpening: the listener gets -11 as its
			// second argument rather than an exception.
			listener.onRequestCompleted(0, -11, "", null, new Header[0]);
		}
	}
}
