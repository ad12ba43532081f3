/*
 * Maps the one-letter status keys P, A and R to statuses whose display text toString returns.
 */
package crystal.mobilewallet.olms.beans;

public enum PermissionOnDutyStatus {
		PENDING("P","Pending"),APPROVED("A","Approved"),REJECTED("R","Rejected");
		
		private String key;
		private String toString;
		
		private PermissionOnDutyStatus(String key, String toString) {
			this.key = key;
			this.toString = toString;
		}

		public String getKey() {
			return key;
		}

		public String getToString() {
			return toString;
		}

		@Override
		public String toString() {
			return toString;
		}
		
		/**
		 * Matches ignoring case, so a finds APPROVED; a null or unmatched key returns PENDING.
		 */
		public static PermissionOnDutyStatus getLeaveStatus(String key){
			for (PermissionOnDutyStatus status: values()) {
				if(status.key.equalsIgnoreCase(key)){
					return status;
				}
			}
			return PENDING;
		}
	}
