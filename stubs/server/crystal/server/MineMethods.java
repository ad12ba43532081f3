// Stands in for the app's server (stubs/server): the Get methods of the employee's own views
// (attendance, time log, leave, permission/on-duty, over-time and regularization calendars) that
// WalletServer.call does not answer itself. Each answers the user's own rows of the date range the
// request names, from the Store, as the matching Sync method does for the synced range.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import static crystal.server.Store.FULL;
import static crystal.server.Store.bean;
import static crystal.server.Store.date;
import static crystal.server.Store.s;
import static crystal.server.WalletServer.list;

class MineMethods {

	static WalletServer.Reply call(WalletServer s, String method, JsonObject req, JsonObject me) {
		LocalDate from = date(s(req, "FromDate")), to = date(s(req, "ToDate"));
		switch (method) {
		case "Common/GetMyAggregateData":
			return list(s.days(me, "MyAggregateData", from, to, 0));
		case "Common/GetMyTimeLog":
			// The range is given to the millisecond (dd/MM/yyyy hh:mm:ss.SSS a), both ends inclusive.
			JsonArray logs = new JsonArray();
			for (JsonObject p : s.store.punches(me, LocalDateTime.parse(s(req, "FromDate"), FULL), LocalDateTime.parse(s(req, "ToDate"), FULL).plusNanos(1)))
				logs.add(bean("MyTimeLog", p));
			return list(logs);
		case "Common/GetMyOverTime":
			return list(s.overTime(me, "MyAggregateData", "MyOverTime", from, to, 0));
		case "Leave/GetMyLeaveRequests":
			return list(s.requests("leaves", "MyLeaveRequest", me, true, from, to, 0));
		case "PermissionOnDuty/GetMyPermissionOnDuty":
			return list(s.requests("pods", "MyPermissionOnDuty", me, true, from, to, 0));
		case "Deviation/GetMyDeviationRequest":
			return list(s.requests("deviations", "MyDeviationRequest", me, true, from, to, 0));
		}
		return null;
	}
}
