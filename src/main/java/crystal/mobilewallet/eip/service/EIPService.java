/*
 * Serves the EIP data for the wallet app. It builds a sync helper for each feed and reads the rows
 * that count as active today from the wallet database. For policies and magazines it either
 * answers from the local table or fetches from the web service, then makes the table match the
 * server list. File downloads check for a cached copy under the root first and call the web
 * service only when it is missing, copying the downloaded temp file into place. Poll votes, wishes
 * and job referrals are handed to Post.submitPost as JSON, and a TDS declaration zips its local
 * attachments on a background thread before sending. Results come back through IRequestListener
 * callbacks; only the Policy and Magazine table helpers are cached in fields.
 */
package crystal.mobilewallet.eip.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.beans.Announcement;
import crystal.mobilewallet.eip.beans.BuySell;
import crystal.mobilewallet.eip.beans.Event;
import crystal.mobilewallet.eip.beans.JobOpening;
import crystal.mobilewallet.eip.beans.Magazine;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.mobilewallet.eip.beans.Policy;
import crystal.mobilewallet.eip.beans.Polling;
import crystal.mobilewallet.eip.beans.TDSForm;
import crystal.mobilewallet.eip.beans.TDSSection;
import crystal.mobilewallet.eip.beans.TDSSubSection;
import crystal.mobilewallet.eip.beans.Thought;
import crystal.mobilewallet.service.web.EIPWebService;
import crystal.util.CollectionUtil;
import crystal.util.DateTimeHelper;
import crystal.util.FileTypeHelper;
import crystal.util.NetworkHelper;
import crystal.util.PreferenceHelper;
import crystal.util.Util;
import crystal.util.ZipUtil;
import crystal.util.sqlite.DataSetHelper;
import crystal.util.sqlite.TableHelper;
import crystal.webservice.IRequestListener;
import crystal.webservice.RequestCompletedListener;
import crystal.webservice.WebService;
import crystal.webservice.beans.Post;
import crystal.webservice.service.ServiceHelper;
import crystal.webservice.service.SyncHelper;
import crystal.webservice.service.ToDateSyncHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class EIPService {
	
	/**
	 * Message passed to onRequestFailed both when isInRoot rejects a file name and when a download
	 * answers HTTP 404.
	 */
	private static final String FILE_NOT_FOUND = "File not found";
	/**
	 * Preference key holding the millisecond time of the last successful policy sync;
	 * getAllPolicies compares it with today, and GetPolicy writes it only after the table update
	 * succeeds.
	 */
	public static final String POLICY_SYNC_DATE = "Policy_SyncDate";
	/**
	 * Same role as POLICY_SYNC_DATE for magazines, read by getAllMagazines and written by
	 * GetMagazines.
	 */
	public static final String MAGAZINE_SYNC_DATE = "Magazine_SyncDate";
	private Context context;
	/**
	 * Created by getDatabase on first use and reused for the life of this object.
	 */
	private TableHelper<Policy> tableHelper;
	/**
	 * Created by getMagazineDatabase on first use and reused afterwards.
	 */
	private TableHelper<Magazine> tableHelperMagazine;
	
	public EIPService(Context context) {
		this.context = context;
	}
	
    /**
     * Returns a new EIPWebService on each call; this class keeps no instance of it.
     */
    public EIPWebService getWebService() {
        return new EIPWebService(context);
    }
    
    /**
     * Each last-sync getter builds a new helper and reads its stored date, so the value does not
     * depend on any state held by this object.
     */
    public Date getAnnouncementLastSync() {
        return getAnnouncementSyncHelper().getLastSync();
    }
    
    public Date getBuySellLastSync() {
        return getBuySellSyncHelper().getLastSync();
    }
    
    public Date getEventLastSync() {
        return getEventSyncHelper().getLastSync();
    }
    
    public Date getJobOpeningLastSync() {
        return getJobOpeningSyncHelper().getLastSync();
    }
    
    public Date getPollingLastSync() {
        return getPollingSyncHelper().getLastSync();
    }
    
    public Date getThoughtLastSync() {
        return getThoughtSyncHelper().getLastSync();
    }
    
    public Date getAllAnniversaryLastSync() {
        return getAllAnniversariesSyncHelper().getLastSync();
    }
    
    public Date getPaySlipAndPfLastSync() {
        return getPaySlipAndPfSyncHelper().getLastSync();
    }
    
    /**
     * Built per call from the context, the web service class, an operation name and the bean
     * class; the same pattern repeats for each feed below.
     */
    public SyncHelper<Announcement> getAnnouncementSyncHelper() {
        return new SyncHelper<Announcement>(context, EIPWebService.class, "SyncAnnouncement", Announcement.class);
    }
    
    public SyncHelper<BuySell> getBuySellSyncHelper() {
        return new SyncHelper<BuySell>(context, EIPWebService.class, "SyncBuySell", BuySell.class);
    }
    
    public SyncHelper<Event> getEventSyncHelper() {
        return new SyncHelper<Event>(context, EIPWebService.class, "SyncEvent", Event.class);
    }
    
    public SyncHelper<JobOpening> getJobOpeningSyncHelper() {
        return new SyncHelper<JobOpening>(context, EIPWebService.class, "SyncJobOpening", JobOpening.class);
    }
    
    public SyncHelper<Polling> getPollingSyncHelper() {
        return new SyncHelper<Polling>(context, EIPWebService.class, "SyncPolling", Polling.class);
    }
    
    public SyncHelper<Thought> getThoughtSyncHelper() {
        return new SyncHelper<Thought>(context, EIPWebService.class, "SyncThought", Thought.class);
    }
    
    /**
     * Anniversaries are the only feed that uses ToDateSyncHelper instead of SyncHelper.
     */
    public ToDateSyncHelper<AllAnniversaries> getAllAnniversariesSyncHelper() {
        return new ToDateSyncHelper<AllAnniversaries>(context, EIPWebService.class, "SyncAnniversary", AllAnniversaries.class);
    }

    public SyncHelper<PaySlip> getPaySlipAndPfSyncHelper() {
        return new SyncHelper<PaySlip>(context, EIPWebService.class, "SyncPayslip", PaySlip.class);
    }
    
    /**
     * Both placeholders receive the same millisecond value from getTodayDate, so a row whose
     * fromDate or toDate equals that value still matches. Any exception, such as a failed query,
     * yields an empty list instead of propagating.
     */
    public List<Announcement> getActiveAnnouncements(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<Announcement> announcements;
        try {
            // fromDate <= today AND toDate >= today
            announcements = dataSet.getTableHelper(Announcement.class).getList(db,
                    "fromDate <= ? AND toDate >= ? AND active = 1",
                    new String[] { Long.toString(todaysDate), Long.toString(todaysDate) }, null, null);
        } catch (Exception ex) {
            announcements = new ArrayList<Announcement>();
        }
        return announcements;
    }
    
    /**
     * Not cached, unlike getDatabase; each call asks DataSetHelper for the table helper again.
     */
    public TableHelper<Announcement> getAnnouncementDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, Announcement.class);
    }
    
    /**
     * No date filter: every row with active = 1 is returned, or an empty list on any exception.
     */
    public List<BuySell> getActiveBuyAndSell(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        List<BuySell> buyAndSell;
        try {
            buyAndSell = dataSet.getTableHelper(BuySell.class).getList(db, "active = 1", null, null, null);
        } catch (Exception ex) {
            buyAndSell = new ArrayList<BuySell>();
        }
        return buyAndSell;
    }
    
    public TableHelper<BuySell> getBuySellDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, BuySell.class);
    }
    
    /**
     * Events dated on or after today's value are kept, so an event drops out once getTodayDate
     * moves past its date.
     */
    public List<Event> getActiveEvents(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<Event> events;
        try {
            events = dataSet.getTableHelper(Event.class).getList(db, 
            	"eventDate >= ? AND active = 1",
                new String[] { Long.toString(todaysDate) }, null, null);
        } catch (Exception ex) {
            events = new ArrayList<Event>();
        }
        return events;
    }
    
    public TableHelper<Event> getEventDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, Event.class);
    }
    
    /**
     * A job opening stays listed up to and including its lastDate.
     */
    public List<JobOpening> getActiveJobOpening(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<JobOpening> jobOpenings;
        try {
            jobOpenings = dataSet.getTableHelper(JobOpening.class).getList(db, 
                    "lastDate >= ? AND active = 1",
                    new String[] { Long.toString(todaysDate) }, null, null);
        } catch (Exception ex) {
            jobOpenings = new ArrayList<JobOpening>();
        }
        return jobOpenings;
    }
    
    public TableHelper<JobOpening> getJobOpeningDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, JobOpening.class);
    }
    
    /**
     * Two windows keep a poll visible. Without result display it shows from startDate through
     * endDate. With result display it shows, with no startDate check, until endDate plus
     * resultAvailDays days, where 86400000 is the number of milliseconds in a day. For example,
     * resultAvailDays = 2 keeps the poll listed until 172800000 ms after endDate. Today's value is
     * written into the SQL text itself, so no selection arguments are passed.
     */
    public List<Polling> getActivePolling(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<Polling> pollings;
        try {
        	String today = Long.toString(todaysDate);
            pollings = dataSet.getTableHelper(Polling.class).getList(db, 
            		"active = 1 AND ((resultDisplay = 0 AND startDate <= " + today +  " AND endDate >= " 
            	+ today + ") " 
            		+ "OR (resultDisplay = 1 AND (endDate + resultAvailDays * 86400000) >= " + today + "))" , null, null, null);

        } catch (Exception ex) {
        	pollings = new ArrayList<Polling>();
        }
        return pollings;
    }
    
    public TableHelper<Polling> getPollingDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, Polling.class);
    }
    
    /**
     * Matches only thoughts whose publishDate equals the exact value getTodayDate returns, so
     * stored dates must hold that same value to appear.
     */
    public List<Thought> getActiveThought(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<Thought> thoughts;
        try {
            thoughts = dataSet.getTableHelper(Thought.class).getList(db,
                    "publishDate == ?",new String[]{Long.toString(todaysDate)}, null, null);
        } catch (Exception ex) {
            thoughts = new ArrayList<Thought>();
        }
        return thoughts;
    }
    
    public TableHelper<Thought> getThoughtDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, Thought.class);
    }
    
    /**
     * Same exact-match rule, applied to the date column.
     */
    public List<AllAnniversaries> getAllActiveAnniversary(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        long todaysDate = DateTimeHelper.getTodayDate().getTime();
        List<AllAnniversaries> anniversaries;
        try {
        	anniversaries = dataSet.getTableHelper(AllAnniversaries.class).getList(db,
                    "date = ?",new String[]{Long.toString(todaysDate)}, null, null);
        } catch (Exception ex) {
        	anniversaries = new ArrayList<AllAnniversaries>();
        }
        return anniversaries;
    }
    
    /**
     * Both bounds are inclusive: doj must lie from getTodayDate(-30) through getTodayDate().
     */
    public List<AllAnniversaries> getActiveNewJoinees(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        List<AllAnniversaries> anniversaries;
        try {
    		Date fromDate = DateTimeHelper.getTodayDate(-30);
        	anniversaries = dataSet.getTableHelper(AllAnniversaries.class).getList(db,
                    "doj >= ? AND doj <= ?",new String[]{Long.toString(fromDate.getTime()), 
            				Long.toString(DateTimeHelper.getTodayDate().getTime())}, null, null);
        } catch (Exception ex) {
        	anniversaries = new ArrayList<AllAnniversaries>();
        }
        return anniversaries;
    }
    
    /**
     * Same inclusive window as getActiveNewJoinees, applied to promotionDate in the same
     * AllAnniversaries table.
     */
    public List<AllAnniversaries> getActivePromotions(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        List<AllAnniversaries> anniversaries;
        try {
    		Date fromDate = DateTimeHelper.getTodayDate(-30);
    		anniversaries = dataSet.getTableHelper(AllAnniversaries.class).getList(db,
                    "promotionDate >= ? AND promotionDate <= ?",new String[]{Long.toString(fromDate.getTime()), 
            				Long.toString(DateTimeHelper.getTodayDate().getTime())}, null, null);
        } catch (Exception ex) {
        	anniversaries = new ArrayList<AllAnniversaries>();
        }
        return anniversaries;
    }
    
    public TableHelper<AllAnniversaries> getAllAnniversaryDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, AllAnniversaries.class);
    }
    
    /**
     * Returns every stored pay slip without a filter, or an empty list on any exception.
     */
    public List<PaySlip> getActivePaySlip(final DataSetHelper<WalletDatabase> dataSet, final SQLiteDatabase db) {
        List<PaySlip> paySlip;
        try {
        	paySlip = dataSet.getTableHelper(PaySlip.class).getList(db, null, null, null, null);
        } catch (Exception ex) {
        	paySlip = new ArrayList<PaySlip>();
        }
        return paySlip;
    }
        
    /**
     * Created on first call and then reused, so getAllPolicies, GetPolicy callers and getPolicy
     * share one helper.
     */
    public TableHelper<Policy> getDatabase() {
		if (tableHelper == null) {
			tableHelper = DataSetHelper.getTableHelper(context,
					WalletDatabase.class, Policy.class);
		}
		return tableHelper;
	}
    
    public TableHelper<Magazine> getMagazineDatabase() {
		if (tableHelperMagazine == null) {
			tableHelperMagazine = DataSetHelper.getTableHelper(context, WalletDatabase.class,
							Magazine.class);
		}
		return tableHelperMagazine;
	}
    
    /**
     * The condition groups as refresh || (network && not synced today), because && binds tighter.
     * A forced refresh calls the server even when offline. Otherwise the server is used only when
     * online and the stored date is not today. A missing preference defaults to 0, so the first
     * call made with network syncs. Returns true when a web request was started, and false when
     * the listener was already answered from the table.
     */
    public boolean getAllPolicies(boolean refresh, final IRequestListener<List<Policy>> listener) {
		final TableHelper<Policy> table = getDatabase();
		Date SyncDate = new Date(PreferenceHelper.getPreferenceLong(context,
				POLICY_SYNC_DATE, 0));

		if (refresh || NetworkHelper.isNetworkAvailable(context)
				&& !DateTimeHelper.isSameDate(SyncDate, new Date())) {

			GetPolicy(listener, table);
			return true;
		} else {

			SQLiteDatabase db = null;
			try {

				// The database is opened and closed within this call, and the finally block closes
				// it on both the success and the failure path.
				db = table.getReadableDatabase();

				List<Policy> list = table.getList(db, null, null, null, null);

				listener.onRequestCompleted(list);

			} catch (Exception e) {
				e.printStackTrace();
				listener.onRequestFailed("Unable to Process Request");
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		}
	}
    
    /**
     * Same decision and return value as getAllPolicies, keyed on MAGAZINE_SYNC_DATE and the
     * magazine table.
     */
    public boolean getAllMagazines(boolean refresh, final IRequestListener<List<Magazine>> listener) {
		final TableHelper<Magazine> table = getMagazineDatabase();
		Date SyncDate = new Date(PreferenceHelper.getPreferenceLong(context,
				MAGAZINE_SYNC_DATE, 0));

		if (refresh || NetworkHelper.isNetworkAvailable(context)
				&& !DateTimeHelper.isSameDate(SyncDate, new Date())) {

			GetMagazines(listener, table);
			return true;
		} else {

			SQLiteDatabase db = null;
			try {

				db = table.getReadableDatabase();

				List<Magazine> list = table.getList(db, null, null, null, null);

				listener.onRequestCompleted(list);

			} catch (Exception e) {
				e.printStackTrace();
				listener.onRequestFailed("Unable to Process Request");
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		}
	}
    
    /**
     * Passes a TDSForm to the listener only on HTTP 200 with non-null data. Any other outcome
     * passes the message ServiceHelper builds from the status and headers.
     */
    public void GetTDSForm(final IRequestListener<TDSForm> listener) 
    {
    	getWebService().GetTDSForm(new RequestCompletedListener() {
			
			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode,
					String StatusLine, Object Data, Header[] Headers) 
			{
				String Message = ServiceHelper.getMessage(StatusCode,
						Headers);

				if (StatusCode == HttpStatus.SC_OK && Data != null) 
				{
					TDSForm tdsData = (TDSForm) Data;
					listener.onRequestCompleted(tdsData);
				} 
				else 
				{
					listener.onRequestFailed(Message);
				}
			}
		});
    }
    

	/**
	 * Fetches the full magazine list and makes the local table match it. Rows missing from the
	 * response are deleted along with their files, then every returned magazine is inserted or
	 * updated. The listener receives the server list, not a fresh read of the table.
	 */
	private void GetMagazines(final IRequestListener<List<Magazine>> listener,
			final TableHelper<Magazine> table) {

		getWebService().GetMagazine(new RequestCompletedListener() {

			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode,
					String StatusLine, Object Data, Header[] Headers) {
				String Message = ServiceHelper.getMessage(StatusCode,
						Headers);

				if (StatusCode == HttpStatus.SC_OK && Data != null) {

					@SuppressWarnings("unchecked")
					final List<Magazine> array = (List<Magazine>) Data;

					SQLiteDatabase db = null;
					try {
						db = table.getWritableDatabase();
						List<Magazine> deleteList = new ArrayList<Magazine>();

						// For ids 3 and 7 the join gives "3, 7", and the clause becomes _id not in
						// (3, 7), selecting the rows the server no longer has. An empty response
						// cannot form an IN list, so the whole table is selected for deletion
						// instead.
						if (array.size() > 0) {
							String ids = CollectionUtil.join(array, ", ",
									new CollectionUtil.ToString<Magazine>() {

										@Override
										public String getString(Magazine t) {
											return String.valueOf(t.getMagazineId());
										}
									});
							ids = "(" + ids + ")";
							deleteList = table.getList(db, "_id not in " + ids,
									null, null, null);
						} else {
							deleteList = table.getList(db, null, null, null,
									null);
						}

						for (Magazine policy : deleteList) {
							// The stored file is deleted only when its name passes isInRoot, but
							// the row is deleted either way. Deleting before the inserts means no
							// returned id is removed.
							if (isInRoot(policy.getDocument())) {
								File file = FileTypeHelper.getFileInRoot(context,
										policy.getDocument());
								file.delete();
							}

							table.delete(db, policy.getMagazineId());
						}

						// insertOrUpdate refreshes magazines that are already stored and adds the
						// new ones.
						for (Magazine magazine : array) {
							table.insertOrUpdate(db, magazine);
						}

					} catch (Exception e) {
						e.printStackTrace();
						listener.onRequestFailed("Unable to Process Request");
						// Returning here means the success callback never follows the failure
						// callback.
						return;
					} finally {
						if (db != null) {
							db.close();
						}
					}

					// A database error is reported to the listener above without storing the sync
					// date, so the next call syncs again.
					PreferenceHelper.setPreference(context,
							MAGAZINE_SYNC_DATE, System.currentTimeMillis());

					listener.onRequestCompleted(array);
				} else {
					listener.onRequestFailed(Message);
				}
			}
		});
	}
    
	/**
	 * Public counterpart of GetMagazines for policies, with the same delete-then-upsert
	 * reconciliation. getAllPolicies passes the cached table; a direct call always goes to the
	 * server.
	 */
	public void GetPolicy(final IRequestListener<List<Policy>> listener,
			final TableHelper<Policy> table) {
		getWebService().GetPolicy(new RequestCompletedListener() {

			@Override
			public void onRequestCompleted(int RequestCode, int StatusCode,
					String StatusLine, Object Data, Header[] Headers) {
				String Message = ServiceHelper.getMessage(StatusCode,
						Headers);

				if (StatusCode == HttpStatus.SC_OK && Data != null) {
					@SuppressWarnings("unchecked")
					final List<Policy> array = (List<Policy>) Data;

					SQLiteDatabase db = null;
					try {
						db = table.getWritableDatabase();
						List<Policy> deleteList = new ArrayList<Policy>();

						if (array.size() > 0) {
							String ids = CollectionUtil.join(array, ", ",
									new CollectionUtil.ToString<Policy>() {

										@Override
										public String getString(Policy t) {
											return String.valueOf(t
													.getPolicyId());
										}
									});
							ids = "(" + ids + ")";
							deleteList = table.getList(db, "_id not in " + ids,
									null, null, null);
						} else {
							deleteList = table.getList(db, null, null, null,
									null);
						}

						for (Policy policy : deleteList) {
							// As with magazines, the policy file is removed only for names that
							// pass isInRoot, while the row is always deleted.
							if (isInRoot(policy.getPolicyFile())) {
								File file = FileTypeHelper.getFileInRoot(context,
										policy.getPolicyFile());
								file.delete();
							}

							table.delete(db, policy.getPolicyId());
						}

						for (Policy policy : array) {
							table.insertOrUpdate(db, policy);
						}

					} catch (Exception e) {
						e.printStackTrace();
						listener.onRequestFailed("Unable to Process Request");
						return;
					} finally {
						if (db != null) {
							db.close();
						}
					}

					// A database error is reported to the listener above without storing the sync
					// date, so the next call syncs again.
					PreferenceHelper.setPreference(context, POLICY_SYNC_DATE,
							System.currentTimeMillis());

					listener.onRequestCompleted(array);
				} else {
					listener.onRequestFailed(Message);
				}
			}
		});
	}
	
	/**
	 * Reads all policies through the getList overload that takes no database argument, with no
	 * sync and no filter.
	 */
	public List<Policy> getPolicy() {
		TableHelper<Policy> table = getDatabase();
		List<Policy> data = table.getList(null, null, null, null);

		return data;
	}
	
	/**
	 * Magazine counterpart of getPolicy: a plain read of the local table.
	 */
	public List<Magazine> getMagazine() {
		TableHelper<Magazine> table = getMagazineDatabase();
		List<Magazine> data = table.getList(null, null, null, null);

		return data;
	}
	
	/**
	 * Accepts a name only if it is relative and has no ".." segment, splitting on both / and \.
	 * For example "docs/a.pdf" passes, while "/sdcard/a.pdf" and "a/../../b.pdf" fail. A null name
	 * returns true.
	 */
	private static boolean isInRoot(String name) {
		if (name == null) {
			return true;
		}
		if (new File(name).isAbsolute()) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false when the listener was answered at once, for a rejected name or a cached file,
	 * and true when a download was started. An existing file in the root is reused without asking
	 * the server.
	 */
	public boolean DownloadPolicy(final Policy policy,
			final IRequestListener<File> listener) {

		if (!isInRoot(policy.getPolicyFile())) {
			listener.onRequestFailed(FILE_NOT_FOUND);
			return false;
		}

		File file = FileTypeHelper.getFileInRoot(context,
				policy.getPolicyFile());

		if (file.exists()) {
			listener.onRequestCompleted(file);
			return false;
		} else {
			getWebService().DownloadPolicy(policy.getPolicyId(), new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					// A 404 gets the fixed FILE_NOT_FOUND text instead of the message built from
					// the headers.
					if(StatusCode == HttpStatus.SC_NOT_FOUND) {
						Message = FILE_NOT_FOUND;
					}
					
					if (StatusCode == HttpStatus.SC_OK && Data != null) {

						File temp = (File) Data;
						// The downloaded temporary file is copied to the root location, so later
						// calls find it through the exists check above.
						File file = FileTypeHelper.getFileInRoot(context,
								policy.getPolicyFile());
						Util.copyFile(temp, file);
						listener.onRequestCompleted(file);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			return true;
		}

	}
	
	/**
	 * Same cache-then-download flow as DownloadPolicy, keyed by the magazine's document name and
	 * downloaded by magazine id.
	 */
	public boolean DownloadMagazine(final Magazine magazine,
			final IRequestListener<File> listener) {

		if (!isInRoot(magazine.getDocument())) {
			listener.onRequestFailed(FILE_NOT_FOUND);
			return false;
		}

		File file = FileTypeHelper.getFileInRoot(context,
				magazine.getDocument());

		if (file.exists()) {
			listener.onRequestCompleted(file);
			return false;
		} else {
			getWebService().DownloadMagazine(magazine.getMagazineId(), new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					if(StatusCode == HttpStatus.SC_NOT_FOUND) {
						Message = FILE_NOT_FOUND;
					}
					
					if (StatusCode == HttpStatus.SC_OK && Data != null) {

						File temp = (File) Data;
						File file = FileTypeHelper.getFileInRoot(context,
								magazine.getDocument());
						Util.copyFile(temp, file);
						listener.onRequestCompleted(file);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			return true;
		}
	}
	
	/**
	 * The local name is month + "-PaySlip -" + year + ".pdf", so month M and year Y give
	 * "M-PaySlip -Y.pdf", with a space before the second hyphen. The server is asked by
	 * getPayMonthYear instead. The same expression is built three times, and all three must stay
	 * identical for the cache check to find the downloaded file.
	 */
	public boolean DownloadPaySlip(final PaySlip payslip,
			final IRequestListener<File> listener) {

		if (!isInRoot(payslip.getPayMonth() + "-" + "PaySlip " + "-" + payslip.getPayYear() + ".pdf")) {
			listener.onRequestFailed(FILE_NOT_FOUND);
			return false;
		}

		File file = FileTypeHelper.getFileInRoot(context,
				payslip.getPayMonth() + "-" + "PaySlip " + "-" + payslip.getPayYear() + ".pdf");
		
		if (file.exists()) {
			listener.onRequestCompleted(file);
			return false;
		} else {
			getWebService().DownloadPaySlip(payslip.getPayMonthYear(), new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					if(StatusCode == HttpStatus.SC_NOT_FOUND) {
						Message = FILE_NOT_FOUND;
					}
					
					if (StatusCode == HttpStatus.SC_OK && Data != null) {

						File temp = (File) Data;
						File file = FileTypeHelper.getFileInRoot(context,
								payslip.getPayMonth() + "-" + "PaySlip " + "-" + 
										payslip.getPayYear() + ".pdf");
						
						Util.copyFile(temp, file);
						listener.onRequestCompleted(file);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			return true;
		}
	}
	
	/**
	 * Same flow as DownloadPaySlip with TaxSheet in the name, so the two files for one month never
	 * share a path.
	 */
	public boolean DownloadTaxSheet(final PaySlip payslip,
			final IRequestListener<File> listener) {

		if (!isInRoot(payslip.getPayMonth() + "-" + "TaxSheet " + "-" + payslip.getPayYear() + ".pdf")) {
			listener.onRequestFailed(FILE_NOT_FOUND);
			return false;
		}

		File file = FileTypeHelper.getFileInRoot(context,
				payslip.getPayMonth() + "-" + "TaxSheet " + "-" + payslip.getPayYear() + ".pdf");
		
		if (file.exists()) {
			listener.onRequestCompleted(file);
			return false;
		} else {
			getWebService().DownloadTaxSheet(payslip.getPayMonthYear(), new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					if(StatusCode == HttpStatus.SC_NOT_FOUND) {
						Message = FILE_NOT_FOUND;
					}
					
					if (StatusCode == HttpStatus.SC_OK && Data != null) {

						File temp = (File) Data;
						File file = FileTypeHelper.getFileInRoot(context,
								payslip.getPayMonth() + "-" + "TaxSheet " + "-" + 
										payslip.getPayYear() + ".pdf");
						
						Util.copyFile(temp, file);
						listener.onRequestCompleted(file);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			return true;
		}
	}
	
	/**
	 * The caller's file name serves both as the cache path and as the name sent to the server with
	 * the section and subsection ids.
	 */
	public boolean DownloadTDSAttachment(int tdsSectoinID, int tdsSubSectionID, 
			final String file,final IRequestListener<File> listener) {

		if (!isInRoot(file)) {
			listener.onRequestFailed(FILE_NOT_FOUND);
			return false;
		}

		File attachmentfile = FileTypeHelper.getFileInRoot(context,
				file);
		
		if (attachmentfile.exists()) {
			listener.onRequestCompleted(attachmentfile);
			return false;
		} else {
			getWebService().DownloadTDSAttachment(tdsSectoinID, tdsSubSectionID, file ,  new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					if(StatusCode == HttpStatus.SC_NOT_FOUND) {
						Message = FILE_NOT_FOUND;
					}
					
					if (StatusCode == HttpStatus.SC_OK && Data != null) {

						File temp = (File) Data;
						File attachmentFile = FileTypeHelper.getFileInRoot(context,
								file);
						
						Util.copyFile(temp, attachmentFile);
						listener.onRequestCompleted(attachmentFile);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			return true;
		}
	}
	
	/**
	 * Builds the JSON body and hands it to Post.submitPost with an identifier for each poll. Any
	 * exception is dropped, so the caller receives neither a result nor an error.
	 */
	public void SaveUserPoll(final int pollingId, final boolean positive) {
		try {
			JSONObject json = new JSONObject();
			json.put("PollingId", pollingId);
			json.put("Positive", positive);

			// Poll 12, for example, gives the identifier "saveUserPoll=12".
			final String identifier = "saveUserPoll=" + pollingId;
			Post.submitPost(context, EIPWebService.class, "SaveUserPoll", identifier, json);
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Same submit pattern as SaveUserPoll, with the identifier built from the employee code;
	 * exceptions are dropped the same way.
	 */
	public void SendWishes(String empCode, String message, String types) {
		try 
		{
			JSONObject json = new JSONObject();
			json.put("EmployeeCode", empCode);
			json.put("Message", message);
			json.put("Type", types);

			final String identifier = "sendWishes=" + empCode;
			
			Post.submitPost(context, EIPWebService.class, "SendWishes", identifier, json);
		} 
		catch (Exception ex) {

		}
	}
	
	public void ReferJobOpening(int JobId, String  CandidateName, String CandidatePhone, String CurrentEmployer, String ResumeFile) 
	{
		try 
		{
			JSONObject json = new JSONObject();
			// JobId is sent as a string, whereas SaveUserPoll puts PollingId as a number.
			json.put("JobId", Integer.toString(JobId));
			json.put("CandidateName", CandidateName);
			json.put("CandidatePhone", CandidatePhone);
			json.put("CurrentEmployer", CurrentEmployer);
			json.put("ResumeFile", ResumeFile);
			

			final String identifier = "referJobOpening=" + JobId;
			Post.submitPost(context, EIPWebService.class, "ReferJobOpening", identifier, json);
		} 
		catch (Exception ex) {

		}
	}
	
	
	/**
	 * Starts the declaration on a new thread and returns true at once. The outcome reaches the
	 * listener later, so the return value does not signal success.
	 */
	public boolean DeclareTDSForm(final TDSForm tdsFormData, final IRequestListener<Boolean> listener) 
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DeclareTDSFormInternal(tdsFormData, listener);  
			  }
			 });  
		thread.start();
		return true;
	}
	
	
	/**
	 * Puts every attachment path starting with "/", across all sections and subsections, into one
	 * zip file, rewrites those list entries in place, then sends the form and the zip. The TDSForm
	 * passed in is modified, so the caller's attachment lists afterwards hold JSON references
	 * instead of paths.
	 */
	private void DeclareTDSFormInternal(final TDSForm tdsFormData, final IRequestListener<Boolean> listener) {
		ZipOutputStream zos = null;
		boolean success = false;
		
		try 
		{
			File zipFile = FileTypeHelper.getFileInRoot(context, "TDSAttachments.zip");
			// Counts zipped files across the whole form, which gives each entry a unique name. Two
			// local files anywhere in the form become Attachment_0 and Attachment_1.
			int index = 0;
			try 
			{
				FileOutputStream fos = new FileOutputStream(zipFile);
				zos = new ZipOutputStream(fos);

				for (TDSSection section : tdsFormData.getSections()) 
				{
					for (TDSSubSection subSection : section.getSubSections()) 
					{
						ArrayList<String> attachments = subSection.getAttachments();
						for (int i = 0; i < attachments.size(); i++) 
						{
							String attachment = attachments.get(i);
							// Local paths are zipped and replaced by a JSON reference to the zip entry
							if (attachment.startsWith("/")) 
							{
								File file = new File(attachment);
								JSONObject jsonAttachment = new JSONObject();
								jsonAttachment.put("Name", file.getName());
								String actualName = "Attachment_" + index;
								jsonAttachment.put("File", actualName);
								// Removing and re-adding at i keeps the list size and positions,
								// so the loop index stays valid. For a file bill.pdf the
								// replacement holds Name bill.pdf and File Attachment_0.
								attachments.remove(i);
								attachments.add(i, jsonAttachment.toString());
								zos.putNextEntry(new ZipEntry(actualName));
								ZipUtil.copy(file, zos);
								zos.closeEntry();
								Log.v("TDS", "File Attached : " + jsonAttachment.toString());
								++index;
							}
						}
					}
				}
				// With no local attachments, the underlying stream is closed and the empty zip
				// file is deleted.
				if (index > 0) {
					zos.close();
				} else {
					fos.close();
					zipFile.delete();
				}
				success = true;
			} catch (Exception ex) {
				Log.e("TDS", "Failed to create zip", ex);
				throw ex;
			} finally {
				// Only the failure path needs a close here; on success the stream was already
				// closed above.
				if (zos != null && !success) {
					zos.close();
				}
			}
 
			// Reached only when the zip was built, because a failure there is rethrown above.
			getWebService().DeclareTDSForm(tdsFormData, zipFile, new RequestCompletedListener() {

				@Override
				public void onRequestCompleted(int RequestCode,
						int StatusCode, String StatusLine, Object Data,
						Header[] Headers) {
					String Message = ServiceHelper.getMessage(StatusCode,
							Headers);

					if(StatusCode == HttpStatus.SC_OK && Data != null) {
						listener.onRequestCompleted((Boolean)Data);
					} else {
						listener.onRequestFailed(Message);
					}
				}
			});
			
		} catch (final Exception ex) {
			// Both zip errors and synchronous web-service errors arrive here. The failure is
			// posted to the UI thread because this code runs on the thread started by
			// DeclareTDSForm.
			final String error = ex.getMessage();
			WebService.runOnUIThread(new Runnable() {
		        public void run() {
		        	listener.onRequestFailed(error);
		        }
		    });
			
		} 
	}

}
