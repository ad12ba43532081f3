// Stands in for the app's server (stubs/server): the requests an employee raises for himself (leave,
// permission, on duty, regularization) and the comp-off days a leave or a regularization is taken
// against. A request is stored, pending, in the Store list the sync methods read, so the manager's next
// sync (and the employee's own) returns it.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static crystal.server.Store.D;
import static crystal.server.Store.DT;
import static crystal.server.Store.bean;
import static crystal.server.Store.date;
import static crystal.server.Store.i;
import static crystal.server.Store.s;
import static crystal.server.WalletServer.fail;
import static crystal.server.WalletServer.hr;

class RequestMethods {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
	private static final String COMP_OFF = "Comp off";

	static WalletServer.Reply call(WalletServer server, String method, JsonObject req, JsonObject me) {
		Store store = server.store;
		switch (method) {
		case "Leave/GetCompOffDays": {
			// The regularization dialog sends 0, the leave form the user's own id: both mean the user.
			int id = i(req, "EmployeeId");
			JsonObject e = id == 0 || id == i(me, "EmployeeId") ? me : store.employee(id);
			if (e == null || e != me && !store.isSubordinate(me, id) && !(hr(me) && i(e, "CompanyId") == i(me, "CompanyId")))
				return fail("Employee not found");
			JsonArray out = new JsonArray();
			for (JsonObject c : compOffs(store, e, date(s(req, "FromDate"))))
				out.add(bean("CompOffEntry", c));
			return WalletServer.list(out);
		}
		case "Leave/ApplyLeave":
			return applyLeave(store, me, req, "MyLeaveRequest");
		case "PermissionOnDuty/ApplyPermission":
		case "PermissionOnDuty/ApplyOnDuty":
			return applyPermissionOnDuty(store, me, req, method.endsWith("Permission") ? 1 : 2);
		case "Deviation/DeviationRequest":
			return deviationRequest(store, me, req);
		}
		return null;
	}

	/**
	 * Stores a pending leave of employee e from an ApplyLeave request {FromDate, FromDayType, ToDate,
	 * ToDayType, LeaveTypeId, Remarks, CompOffId}; the reply is the stored leave as a bean of the given type.
	 */
	static WalletServer.Reply applyLeave(Store store, JsonObject e, JsonObject req, String beanType) {
		JsonObject type = store.leaveType(i(req, "LeaveTypeId"));
		if (type == null)
			return fail("Select the leave type");
		if (store.employee(i(e, "_managerId")) == null)
			return fail("Manager is not assigned to you");
		JsonObject leave = new JsonObject();
		leave.addProperty("EmployeeId", i(e, "EmployeeId"));
		leave.addProperty("LeaveTypeId", i(type, "LeaveDefinitionId"));
		leave.add("FromDate", req.get("FromDate"));
		leave.add("ToDate", req.get("ToDate"));
		leave.add("FromDateType", req.get("FromDayType"));
		leave.add("ToDateType", req.get("ToDayType"));
		leave.add("Reason", req.get("Remarks"));
		leave.addProperty("Status", "P");
		LocalDate from = date(s(leave, "FromDate")), to = date(s(leave, "ToDate"));
		if (to.isBefore(from))
			return fail("From date should be less than To date");
		double days = store.leaveDays(leave);
		if (days == 0)
			return fail("No working day from " + D.format(from) + " to " + D.format(to));
		for (JsonObject l : store.list("leaves"))
			if (i(l, "EmployeeId") == i(e, "EmployeeId") && !"R".equals(s(l, "Status")))
				for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
					if ((Store.halves(l, d) & Store.halves(leave, d)) != 0)
						return fail("Leave already applied for " + D.format(d));
		if (type.get("HasOpening").getAsBoolean() && days > store.leaveBalance(e, type).get("ClosingBalance").getAsDouble())
			return fail("Insufficient " + s(type, "LeaveDescription") + " balance");
		if (COMP_OFF.equalsIgnoreCase(s(type, "LeaveDescription"))) {
			// Taken against the chosen entry, or (CompOffId 0) against the oldest ones that cover it.
			JsonArray taken = new JsonArray();
			double left = days;
			for (JsonObject c : compOffs(store, e, from))
				if (left > 0 && date(s(c, "StartDate")).isBefore(from) && (i(req, "CompOffId") == 0 || i(req, "CompOffId") == i(c, "EntryId"))) {
					taken.add(i(c, "EntryId"));
					left -= c.get("Days").getAsDouble();
				}
			if (left > 0)
				return fail(taken.isEmpty() ? "Select a CompOff date" : "The comp off does not cover " + days + " day(s)");
			leave.add("_compOff", taken);
		}
		return reply(bean(beanType, store.add("leaves", leave, "LeaveId")));
	}

	/** Stores a pending permission (1) or on duty (2) from a request {Date, FromTime, ToTime (hh:mm a), Reason}; the reply is its id. */
	static WalletServer.Reply applyPermissionOnDuty(Store store, JsonObject e, JsonObject req, int entryType) {
		if (store.employee(i(e, "_managerId")) == null)
			return fail("Manager is not assigned to you.");
		LocalDate day = date(s(req, "Date"));
		LocalDateTime start = day.atTime(LocalTime.parse(s(req, "FromTime"), TIME)), end = day.atTime(LocalTime.parse(s(req, "ToTime"), TIME));
		if (!start.isBefore(end))
			return fail("Enter start time before end time");
		for (JsonObject p : store.list("pods"))
			if (i(p, "EmployeeId") == i(e, "EmployeeId") && !"R".equals(s(p, "Status"))
					&& Store.dt(s(p, "StartDateTime")).isBefore(end) && start.isBefore(Store.dt(s(p, "EndDateTime"))))
				return fail((i(p, "EntryTypeId") == 1 ? "Permission" : "On duty") + " already applied from " + s(p, "StartDateTime") + " to "
						+ s(p, "EndDateTime").substring(11));
		JsonObject pod = new JsonObject();
		pod.addProperty("EmployeeId", i(e, "EmployeeId"));
		pod.addProperty("EntryTypeId", entryType);
		pod.addProperty("EntryDate", D.format(day));
		pod.addProperty("StartDateTime", DT.format(start));
		pod.addProperty("EndDateTime", DT.format(end));
		pod.add("Remarks", req.get("Reason"));
		pod.addProperty("Status", "P");
		store.add("pods", pod, "PermissionOnDutyId");
		return reply(new JsonPrimitive(i(pod, "PermissionOnDutyId")));
	}

	/**
	 * Stores a pending regularization of the user's own day from a request {Date, DayStatus (Present or
	 * a leave type's short name), LeaveStatus (F, FH, SH), StartTime, EndTime, DeviationType, CompoffId,
	 * Reason}; the reply is the stored MyDeviationRequest.
	 */
	static WalletServer.Reply deviationRequest(Store store, JsonObject e, JsonObject req) {
		String policy = s(e, "DeviationRequest") != null ? s(e, "DeviationRequest") : s(store.company(e), "DeviationRequest");
		if (!"Employee".equalsIgnoreCase(policy))
			return fail("Regularization request is not allowed");
		String day = s(req, "Date");
		for (JsonObject r : store.list("deviations"))
			if (i(r, "EmployeeId") == i(e, "EmployeeId") && day.equals(s(r, "DeviationDate")) && !"R".equals(s(r, "RequestStatus"))
					&& (halves(s(r, "LeaveStatus")) & halves(s(req, "LeaveStatus"))) != 0)
				return fail("A regularization request already exists for " + day);
		String status = s(req, "DayStatus"), code = status.substring(0, 1);
		for (JsonObject type : store.list("leaveTypes"))
			if (s(type, "LeaveShortName").equals(status))
				code = status;
		if (COMP_OFF.equalsIgnoreCase(dayStatusName(store, status))) {
			boolean found = false;
			for (JsonObject c : compOffs(store, e, date(day)))
				found |= i(c, "EntryId") == i(req, "CompoffId") && date(s(c, "StartDate")).isBefore(date(day));
			if (!found)
				return fail("Select a CompOff date");
		}
		return reply(bean("MyDeviationRequest", store.add("deviations", deviation(store, e, req, code, "P", "Employee"), "DeviationRequestId")));
	}

	/**
	 * A regularization row of employee e from a request {Date, DayStatus, LeaveStatus, StartTime, EndTime,
	 * DeviationType, CompoffId, Reason}, with the day status code, the request status and who raised it.
	 */
	static JsonObject deviation(Store store, JsonObject e, JsonObject req, String dayStatusCode, String requestStatus, String requestBy) {
		JsonObject row = new JsonObject();
		row.addProperty("EmployeeId", i(e, "EmployeeId"));
		row.addProperty("DeviationDate", s(req, "Date"));
		row.add("DeviationType", req.get("DeviationType"));
		row.addProperty("DayStatusCode", dayStatusCode);
		row.addProperty("DayStatusName", dayStatusName(store, s(req, "DayStatus")));
		row.add("LeaveStatus", req.get("LeaveStatus"));
		row.add("StartTime", req.get("StartTime"));
		row.add("EndTime", req.get("EndTime"));
		row.addProperty("CompOffId", i(req, "CompoffId"));
		row.add("Reason", req.get("Reason"));
		row.addProperty("RequestStatus", requestStatus);
		row.addProperty("RequestBy", requestBy);
		return row;
	}

	/** The description of the leave type whose short name the day status is, else the day status itself (Present). */
	private static String dayStatusName(Store store, String dayStatus) {
		String name = dayStatus;
		for (JsonObject type : store.list("leaveTypes"))
			if (s(type, "LeaveShortName").equals(dayStatus))
				name = s(type, "LeaveDescription");
		return name;
	}

	/** The employee's comp-off days not yet taken by a request and not expired (earned within 90 days before) on the date, oldest first. */
	static List<JsonObject> compOffs(Store store, JsonObject e, LocalDate on) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : store.list("compOffs"))
			if (i(c, "EmployeeId") == i(e, "EmployeeId") && !date(s(c, "StartDate")).plusDays(90).isBefore(on) && !taken(store, i(c, "EntryId")))
				out.add(c);
		out.sort(Comparator.comparing(c -> date(s(c, "StartDate"))));
		return out;
	}

	private static boolean taken(Store store, int entryId) {
		for (JsonObject l : store.list("leaves"))
			if (!"R".equals(s(l, "Status")) && l.has("_compOff") && l.getAsJsonArray("_compOff").contains(new JsonPrimitive(entryId)))
				return true;
		for (JsonObject r : store.list("deviations"))
			if (!"R".equals(s(r, "RequestStatus")) && i(r, "CompOffId") == entryId)
				return true;
		return false;
	}

	/** Halves of the day a regularization covers: 1 the first half (FH), 2 the second (SH), 3 both. */
	private static int halves(String leaveStatus) {
		return "FH".equalsIgnoreCase(leaveStatus) ? 1 : "SH".equalsIgnoreCase(leaveStatus) ? 2 : 3;
	}

	private static WalletServer.Reply reply(JsonElement body) {
		WalletServer.Reply r = new WalletServer.Reply();
		r.body = body;
		return r;
	}
}
