// Stands in for the app's server (stubs/server): the manager's web methods, answered from the Store of
// WalletServer: the team's attendance, time logs, overtime, profiles and requests read on demand (outside
// the synced window), and the regularization a manager raises for a subordinate.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

import static crystal.server.Store.FULL;
import static crystal.server.Store.bean;
import static crystal.server.Store.date;
import static crystal.server.Store.i;
import static crystal.server.Store.s;
import static crystal.server.WalletServer.fail;
import static crystal.server.WalletServer.hr;

class ManagerMethods {

	static WalletServer.Reply call(WalletServer server, String method, JsonObject req, JsonObject me) {
		Store store = server.store;
		LocalDate from = date(s(req, "FromDate")), to = date(s(req, "ToDate"));
		JsonArray out = new JsonArray();
		switch (method) {
		case "Common/GetSubordinatesAggregateData":
			// EmployeeId -1 asks for the whole team.
			for (JsonObject e : store.subordinates(me))
				if (i(req, "EmployeeId") == -1 || i(req, "EmployeeId") == i(e, "EmployeeId"))
					out.addAll(server.days(e, "SubordinatesAggregateData", from, to, 0));
			return WalletServer.list(out);
		case "Common/GetTimeLog": {
			JsonObject e = visible(store, me, i(req, "EmployeeId"));
			if (e == null)
				return fail("Employee not found");
			for (JsonObject p : store.punches(e, LocalDateTime.parse(s(req, "FromDate"), FULL), LocalDateTime.parse(s(req, "ToDate"), FULL))) {
				JsonObject log = bean("TimeLog", p);
				log.add("remarks", p.get("Remarks"));
				out.add(log);
			}
			return WalletServer.list(out);
		}
		case "Common/GetOverTime": {
			JsonObject e = visible(store, me, i(req, "EmployeeId"));
			if (e == null)
				return fail("Employee not found");
			return WalletServer.list(server.overTime(e, "SubordinatesAggregateData", "OverTime", from, to, 0));
		}
		case "Common/GetEmpProfile":
			// Callers send the employee code, or (the team profile) the user name.
			for (JsonObject e : store.list("employees"))
				if ((s(e, "EmployeeCode").equalsIgnoreCase(s(req, "EmployeeCode")) || s(e, "Username").equalsIgnoreCase(s(req, "EmployeeCode")))
						&& visible(store, me, i(e, "EmployeeId")) != null)
					out.add(store.profile(e));
			return WalletServer.list(out);
		case "Leave/GetSubordinatesLeaveRequest":
			return WalletServer.list(server.requests("leaves", "SubordinatesLeaveRequest", me, false, from, to, 0));
		case "PermissionOnDuty/GetSubordinatesPermissionOnDuty":
			return WalletServer.list(server.requests("pods", "SubordinatesPermissionOnDuty", me, false, from, to, 0));
		case "Deviation/GetSubordinatesDeviationRequest":
			return WalletServer.list(server.requests("deviations", "SubordinatesDeviationRequest", me, false, from, to, 0));
		case "Deviation/DeviationRequestByManager": {
			int employeeId = i(req, "EmployeeId");
			if (!store.isSubordinate(me, employeeId))
				return fail("Employee not found");
			String day = s(req, "Date");
			for (JsonObject r : store.list("deviations"))
				if (i(r, "EmployeeId") == employeeId && day.equals(s(r, "DeviationDate")) && !"R".equals(s(r, "RequestStatus")))
					return fail("A regularization request already exists for " + day);
			// Raised by the approver himself, so it is approved at once.
			JsonObject row = RequestMethods.deviation(store, store.employee(employeeId), req, s(req, "DayStatus"), "A", "Manager");
			row.addProperty("ApproveBy", s(me, "EmployeeName"));
			store.add("deviations", row, "DeviationRequestId");
			WalletServer.Reply r = new WalletServer.Reply();
			r.body = bean("DeviationRequest", row);
			return r;
		}
		}
		return null;
	}

	/** A refusal: the app shows the Message header of a reply that is not 200. */
	/** The employee, when the user manages them or, as HR, may see anyone of the company; else null. */
	private static JsonObject visible(Store store, JsonObject me, int employeeId) {
		JsonObject e = store.employee(employeeId);
		return e != null && (store.isSubordinate(me, employeeId) || hr(me) && i(e, "CompanyId") == i(me, "CompanyId")) ? e : null;
	}
}
