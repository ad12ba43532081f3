/*
 * Shared constants: virtual punch codes, preference keys for virtual punch settings, and a
 * formatter for leave balances.
 */
package crystal.mobilewallet.util;

import java.text.NumberFormat;

public class WalletContants {
	public static final String ENTRY_METHOD_VIRTUAL_PUNCH = "V";
	public static final String IN_OUT_PUNCH_OUT = "O";
	public static final String IN_OUT_PUNCH_IN = "I";

	/**
	 * Uses the default locale and at most one decimal with no forced decimals, so 3.0 formats as
	 * "3" and 2.75 as "2.8".
	 */
	public static NumberFormat LEAVE_BALANCE_FORMATTER = NumberFormat
			.getInstance();
	static {
		LEAVE_BALANCE_FORMATTER.setMaximumFractionDigits(1);
		LEAVE_BALANCE_FORMATTER.setMinimumFractionDigits(0);
	}

	public static class Settings {
		public static final String VirtualPunch_TimeTolerance = "VirtualPunch_TimeTolerance";
		public static final String VirtualPunch_AccuracyTolerance = "VirtualPunch_AccuracyTolerance";
		public static final String VirtualPunch_InternetRequired = "VirtualPunch_InternetRequired";
		public static final String VirtualPunch_AskRemarks = "VirtualPunch_AskRemarks";
		public static final String VirtualPunch_Enabled = "VirtualPunch_Enabled";
		public static final String VirtualPunch_LocationMandatory = "VirtualPunch_LocationMandatory";
		public static final String VirtualPunch_RemarksMandatory = "VirtualPunch_RemarksMandatory";
		public static final String VirtualPunch_ValidateIMEI = "VirtualPunch_ValidateIMEI";
		/**
		 * The constant's name and its value are spelled differently. The value string is the key
		 * that is actually used.
		 */
		public static final String VirtualPunch_UseLastKnowLocation = "VirtualPunch_UseLastKnownLocation";

	}

}
