/*
 * Pairs a subordinate with one pending request of any kind, so that one list can hold leave,
 * permission-on-duty and deviation requests; the is methods tell which kind is stored by checking
 * its type.
 */
package crystal.mobilewallet;

import crystal.mobilewallet.beans.MySubordinates;
import crystal.mobilewallet.olms.beans.SubordinatesDeviationRequest;
import crystal.mobilewallet.olms.beans.SubordinatesLeaveRequest;
import crystal.mobilewallet.olms.beans.SubordinatesPermissionOnDuty;

public class MyApproval {
    private MySubordinates Employee;
    private Object request;

    public MyApproval(MySubordinates Employee, Object request) {
        this.Employee = Employee;
        this.request = request;
    }

    public MySubordinates getEmployee() {
        return Employee;
    }

    public void setEmployee(MySubordinates Employee) {
        this.Employee = Employee;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRequest() {
        return (T) this.request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }

    /**
     * A null request makes this check and the other two return false.
     */
    public boolean isLeave() {
        return this.request instanceof SubordinatesLeaveRequest;

    }

    public boolean isPermissionOnDuty() {
        return this.request instanceof SubordinatesPermissionOnDuty;
    }

    public boolean isDeviationRequest() {
        return this.request instanceof SubordinatesDeviationRequest;
    }
}
