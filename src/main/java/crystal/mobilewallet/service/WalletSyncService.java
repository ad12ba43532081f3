/*
 * Background sync service for the wallet app. It reads the user name and server URL from values
 * stored by WalletLoginService and WalletWebService. Sync runs only when the settings switch is
 * on, and no tasks are produced once the login has expired. The static getSyncHelper maps a bean
 * class to the SyncHelper that syncs it, building the owning feature service on every call.
 */
package crystal.mobilewallet.service;

import android.content.Context;

import crystal.mobilewallet.LoginActivity;
import crystal.mobilewallet.SettingsActivity;
import crystal.mobilewallet.beans.DeleteEntry;
import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.eip.beans.AllAnniversaries;
import crystal.mobilewallet.eip.beans.Announcement;
import crystal.mobilewallet.eip.beans.BuySell;
import crystal.mobilewallet.eip.beans.Event;
import crystal.mobilewallet.eip.beans.JobOpening;
import crystal.mobilewallet.eip.beans.PaySlip;
import crystal.mobilewallet.eip.beans.Polling;
import crystal.mobilewallet.eip.beans.Thought;
import crystal.mobilewallet.eip.service.EIPService;
import crystal.mobilewallet.olms.beans.LeaveType;
import crystal.mobilewallet.olms.beans.MyAggregateData;
import crystal.mobilewallet.olms.beans.MyDeviationRequest;
import crystal.mobilewallet.olms.beans.MyLeaveRequest;
import crystal.mobilewallet.olms.beans.MyOverTime;
import crystal.mobilewallet.olms.beans.MyPermissionOnDuty;
import crystal.mobilewallet.olms.beans.MyProfile;
import crystal.mobilewallet.olms.beans.MyTimeLog;
import crystal.mobilewallet.olms.beans.SubordinatesAggregateData;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;
import crystal.mobilewallet.olms.service.AggregateDataService;
import crystal.mobilewallet.olms.service.DeviationService;
import crystal.mobilewallet.olms.service.LeaveRequestService;
import crystal.mobilewallet.olms.service.LeaveTypeService;
import crystal.mobilewallet.olms.service.OverTimeService;
import crystal.mobilewallet.olms.service.PermissionOnDutyService;
import crystal.mobilewallet.olms.service.TimeLogService;
import crystal.mobilewallet.service.web.WalletWebService;
import crystal.webservice.service.SyncHelper;
import crystal.webservice.service.SyncService;
import crystal.webservice.service.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class WalletSyncService extends SyncService
{

	
	@Override
	public String getUserName()
	{
		// The service itself serves as the Context for the preference lookup.
		return WalletLoginService.getUserName(this);
	}

	@Override
	public String getServerURL()
	{
		return WalletWebService.getBaseURL(this);
	}
	
	@Override
	protected void startSync()
	{
		// With sync turned off in settings the alarm is stopped instead of running a sync.
		if(SettingsActivity.isSyncOn(this))
			super.startSync();
		else
			stopAlarm();
		
	}
	
	@Override
	public List<SyncTask> getSyncTasks()
	{
		// An expired login yields an empty task list, so the sync runs with nothing to do.
		if(LoginActivity.isExipred(this))
			return new ArrayList<SyncTask>();
		// The task list comes from ManualSync.getAllSyncTask, with this service passed for both of
		// its first two arguments.
		List<SyncTask> taskList = ManualSync.getAllSyncTask(this, this, true);
		return taskList;
	}
	
	/**
	 * Classes are matched by exact equality, so a subclass of a listed bean, or any unlisted
	 * class, returns null, and callers must handle that. Every call constructs a new service and a
	 * new helper; nothing is cached.
	 */
	public static SyncHelper<?> getSyncHelper(Context context, Class<?> kclass)
	{
		SyncHelper<?> mySyncHelper = null;
		// Several services supply two helpers, one for the user's own records and one for
		// subordinates; for example MyLeaveRequest and SubordinatesLeaveRequest both use
		// LeaveRequestService with different getters.
		if(kclass.equals(MyAggregateData.class))
		{
			AggregateDataService aggregateData = new AggregateDataService(context);
			mySyncHelper = aggregateData.getMySyncHelper();
		}
		else if(kclass.equals(MyLeaveRequest.class))
		{
			LeaveRequestService leaveRequestService = new LeaveRequestService(context);
			mySyncHelper = leaveRequestService.getMyLeaveSyncHelper();
		}
		else if(kclass.equals(LeaveType.class))
		{
			LeaveTypeService leaveTypeService = new LeaveTypeService(context);
			mySyncHelper = leaveTypeService.getSyncHelper();
		}
		else if(kclass.equals(MyPermissionOnDuty.class))
		{
			PermissionOnDutyService permissionOndutyService = new PermissionOnDutyService(context);
			mySyncHelper = permissionOndutyService.getMyPODSyncHelper();
		}
		else if(kclass.equals(MyTimeLog.class))
		{
			TimeLogService timeLogService = new TimeLogService(context);
			mySyncHelper = timeLogService.getSyncHelper();
		}
		else if(kclass.equals(MyOverTime.class))
		{
			OverTimeService overTimeService = new OverTimeService(context);
			mySyncHelper = overTimeService.getSyncHelper();
		}
		else if(kclass.equals(MyProfile.class))
		{
			EmployeeService employeeService = new EmployeeService(context);
			mySyncHelper = employeeService.getMyProfileSyncHelper();
		}
		else if(kclass.equals(MySubordinates.class))
		{
			EmployeeService employeeService = new EmployeeService(context);
			mySyncHelper = employeeService.getSubordinateSyncHelper();
		}
		else if(kclass.equals(SubordinatesPermissionOnDuty.class))
		{
			PermissionOnDutyService permissionOndutyService = new PermissionOnDutyService(context);
			mySyncHelper = permissionOndutyService.getSubordinatePODSyncHelper();
		}
		else if(kclass.equals(SubordinatesAggregateData.class))
		{
			AggregateDataService aggregateData = new AggregateDataService(context);
			mySyncHelper = aggregateData.getSubAggregateSyncHelper(-1);
		}
		else if(kclass.equals(SubordinatesLeaveRequest.class))
		{
			LeaveRequestService leaveRequestService = new LeaveRequestService(context);
			mySyncHelper = leaveRequestService.getSubordinateLeaveSyncHelper();
		}
		else if(kclass.equals(Announcement.class))
		{
			// Each EIP bean class gets its own new EIPService and the matching getter on it.
			EIPService service = new EIPService(context);
			mySyncHelper = service.getAnnouncementSyncHelper();
		}
		else if(kclass.equals(BuySell.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getBuySellSyncHelper();
		}
		else if(kclass.equals(Event.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getEventSyncHelper();
		}
		else if(kclass.equals(Polling.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getPollingSyncHelper();
		}
		else if(kclass.equals(JobOpening.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getJobOpeningSyncHelper();
		}
		else if(kclass.equals(Thought.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getThoughtSyncHelper();
		}
		else if(kclass.equals(AllAnniversaries.class))
		{
			EIPService service = new EIPService(context);
			mySyncHelper = service.getAllAnniversariesSyncHelper();
		}
		else if(kclass.equals(PaySlip.class))
		{
			// PaySlip is served by the helper that EIPService names for both pay slip and PF data.
			EIPService service = new EIPService(context);
			mySyncHelper = service.getPaySlipAndPfSyncHelper();
		}
		else if(kclass.equals(DeleteEntry.class))
		{
			// DeleteEntry is the only branch that builds its helper directly instead of getting it
			// from a service; this helper applies server-side deletions to local tables.
			mySyncHelper = new SyncDeleteHelper(context);
		}	
		else if(kclass.equals(SubordinatesDeviationRequest.class))
    	{
			// Deviation requests follow the own/subordinate split, both coming from
			// DeviationService.
			DeviationService service = new DeviationService(context);
			mySyncHelper = service.getSubDeviationRequestSyncHelper();
    	}
		else if(kclass.equals(MyDeviationRequest.class))
    	{
			DeviationService service = new DeviationService(context);
			mySyncHelper = service.getMyDeviationRequestSyncHelper();
    	}
		
		// Stays null when no branch matched.
		return mySyncHelper;
	}
}
