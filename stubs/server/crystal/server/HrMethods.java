// Stands in for the app's server (stubs/server): the HR user's web methods, answered from the Store of
// WalletServer: the employee search, leave entry and forwarding for any employee of the company, one
// employee's attendance, leave, permission/on-duty and regularization read on demand, the regularization
// HR raises, and the day's present/absent counts, the day summary by employee attributes and its lists.
package crystal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static crystal.server.Store.bean;
import static crystal.server.Store.date;
import static crystal.server.Store.i;
import static crystal.server.Store.s;
import static crystal.server.WalletServer.fail;
import static crystal.server.WalletServer.hr;
import static crystal.server.WalletServer.list;

class HrMethods {

	static WalletServer.Reply call(WalletServer server, String method, JsonObject req, JsonObject me) {
		Store store = server.store;
		if (!hr(me))
			return fail("Not allowed");
		LocalDate from = date(s(req, "FromDate")), to = date(s(req, "ToDate")), day = date(s(req, "Date"));
		JsonObject e = store.employee(i(req, "EmployeeId"));
		if (req.has("EmployeeId") && (e == null || i(e, "CompanyId") != i(me, "CompanyId")))
			return fail("Employee not found");
		JsonArray out = new JsonArray();
		switch (method) {
		case "Common/SearchEmployees":
			// Filter "PendingLeave": only employees with a leave waiting for approval.
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject x : find(store, me, s(req, "Query"), null, null, null, null)) {
				boolean pending = false;
				for (JsonObject l : store.list("leaves"))
					pending |= i(l, "EmployeeId") == i(x, "EmployeeId") && "P".equals(s(l, "Status"));
				if ((!req.get("OnlyManager").getAsBoolean() || !store.subordinates(x).isEmpty()) && (!"PendingLeave".equals(s(req, "Filter")) || pending))
					found.add(x);
			}
			for (JsonObject x : page(found, req)) {
				JsonObject o = bean("Employee", null);
				for (String key : new String[] { "EmployeeId", "EmployeeName", "EmployeeCode" })
					o.add(key, x.get(key));
				out.add(o);
			}
			return list(out);
		case "Leave/ApplyLeaveHR":
			// Entered by HR for the employee, with the checks of the employee's own application; it waits for approval alike.
			return RequestMethods.applyLeave(store, e, req, "LeaveRequest");
		case "Leave/GetLeaveRequests":
			for (JsonObject l : store.list("leaves"))
				if (i(l, "EmployeeId") == i(e, "EmployeeId") && !date(s(l, "ToDate")).isBefore(from) && !date(s(l, "FromDate")).isAfter(to))
					out.add(bean("LeaveRequest", l));
			return list(out);
		case "Leave/ForwardLeave": {
			// The leave leaves its manager's approvals and waits for the chosen manager's.
			JsonObject leave = store.find("leaves", "LeaveId", i(req, "LeaveId")), manager = store.employee(i(req, "ManagerId"));
			if (leave == null || !"P".equals(s(leave, "Status")) || i(store.employee(i(leave, "EmployeeId")), "CompanyId") != i(me, "CompanyId"))
				return fail("Leave not found");
			if (manager == null || i(manager, "CompanyId") != i(me, "CompanyId") || store.subordinates(manager).isEmpty())
				return fail("Manager not found");
			leave.addProperty("Status", "F");
			leave.addProperty("_forwardTo", i(manager, "EmployeeId"));
			Store.touch(leave);
			WalletServer.Reply r = new WalletServer.Reply();
			r.body = new JsonPrimitive(true);
			return r;
		}
		case "Common/GetAggregateData":
			return list(server.days(e, "AggregateData", from, to, 0));
		case "PermissionOnDuty/GetPermissionOnDuty":
			for (JsonObject p : store.list("pods"))
				if (i(p, "EmployeeId") == i(e, "EmployeeId") && i(p, "EntryTypeId") == i(req, "EntryType")
						&& !date(s(p, "EntryDate")).isBefore(from) && !date(s(p, "EntryDate")).isAfter(to))
					out.add(WalletServer.withEmployee(bean("SubordinatesPermissionOnDuty", p), e));
			return list(out);
		case "Deviation/GetDeviationRequest":
			for (JsonObject r : store.list("deviations"))
				if (i(r, "EmployeeId") == i(e, "EmployeeId") && !date(s(r, "DeviationDate")).isBefore(from) && !date(s(r, "DeviationDate")).isAfter(to))
					out.add(bean("DeviationRequest", r));
			return list(out);
		case "Deviation/DeviationRequestByHR": {
			for (JsonObject r : store.list("deviations"))
				if (i(r, "EmployeeId") == i(e, "EmployeeId") && s(req, "Date").equals(s(r, "DeviationDate")) && !"R".equals(s(r, "RequestStatus")))
					return fail("A regularization request already exists for " + s(req, "Date"));
			// HR regularizes on its own authority, so it is approved at once.
			JsonObject row = RequestMethods.deviation(store, e, req, s(req, "DayStatus"), "A", "HR");
			row.addProperty("ApproveBy", s(me, "EmployeeName"));
			WalletServer.Reply r = new WalletServer.Reply();
			r.body = bean("DeviationRequest", store.add("deviations", row, "DeviationRequestId"));
			return r;
		}
		case "Common/GetHRPresentAbsentCount": {
			int[] count = count(store, find(store, me, null, null, null, null, null), day);
			JsonObject o = bean("HRPresentAbsentCount", null);
			o.addProperty("Present", count[0]);
			o.addProperty("Absent", count[1]);
			WalletServer.Reply r = new WalletServer.Reply();
			r.body = o;
			return r;
		}
		case "Common/GetEmpAggregateData":
		case "Report/GetDayAggregateData":
			for (JsonObject x : page(find(store, me, s(req, "Query"), s(req, "FirstAttributeName"), s(req, "FirstAttributeValue"),
					s(req, "SecondAttributeName"), s(req, "SecondAttributeValue")), req))
				out.add(store.aggregate("EmployeeAggregateData", x, day));
			return list(out);
		case "Report/GetDaySummary": {
			// Without a first value: one row per value of the first attribute; with it: per value of the second within it.
			String group = s(req, s(req, "FirstAttributeValue") == null ? "FirstAttributeName" : "SecondAttributeName");
			List<JsonObject> all = find(store, me, null, s(req, "FirstAttributeName"), s(req, "FirstAttributeValue"), null, null);
			Map<String, List<JsonObject>> groups = new TreeMap<>();
			for (JsonObject x : all)
				groups.computeIfAbsent(String.valueOf(s(x, group)), k -> new ArrayList<>()).add(x);
			int[] total = count(store, all, day);
			JsonObject o = bean("DaySummary", null);
			o.addProperty("Present", total[0]);
			o.addProperty("Absent", total[1]);
			for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
				int[] count = count(store, g.getValue(), day);
				JsonObject item = bean("DaySummaryItem", null);
				item.addProperty("Name", g.getKey());
				item.addProperty("Present", String.valueOf(count[0]));
				item.addProperty("Absent", String.valueOf(count[1]));
				out.add(item);
			}
			o.add("Items", out);
			WalletServer.Reply r = new WalletServer.Reply();
			r.body = o;
			return r;
		}
		}
		return null;
	}

	/** The user's company's employees, by name, whose name or code holds the query and whose attributes have the values given. */
	private static List<JsonObject> find(Store store, JsonObject me, String query, String name1, String value1, String name2, String value2) {
		List<JsonObject> found = new ArrayList<>();
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ENGLISH);
		for (JsonObject e : store.list("employees"))
			if (i(e, "CompanyId") == i(me, "CompanyId") && (s(e, "EmployeeName").toLowerCase(Locale.ENGLISH).contains(q) || s(e, "EmployeeCode").toLowerCase(Locale.ENGLISH).contains(q))
					&& (value1 == null || value1.equals(s(e, name1))) && (value2 == null || value2.equals(s(e, name2))))
				found.add(e);
		found.sort((a, b) -> s(a, "EmployeeName").compareTo(s(b, "EmployeeName")));
		return found;
	}

	/** Rows Offset (1-based) to Offset + Count - 1. */
	private static List<JsonObject> page(List<JsonObject> rows, JsonObject req) {
		int offset = Math.max(i(req, "Offset"), 1) - 1;
		return rows.subList(Math.min(offset, rows.size()), Math.min(offset + i(req, "Count"), rows.size()));
	}

	/** Present: punched in on the day; absent: due at work (a working day, not on full-day leave) and not punched in. */
	private static int[] count(Store store, List<JsonObject> employees, LocalDate day) {
		int[] count = new int[2];
		for (JsonObject e : employees) {
			if (store.aggregate("EmployeeAggregateData", e, day).has("FirstInPunch"))
				count[0]++;
			else if (store.working(e, day) && store.leaveOn(e, day) != 3)
				count[1]++;
		}
		return count;
	}

	/** A refusal: the app shows the Message header of a reply that is not 200. */}
