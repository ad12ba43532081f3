/*
 * Builds the EIP module screen on top of BaseActivity. It fills the inherited NavList with the
 * drawer entries the logged-in user may see and picks the first fragment to show. Every entry is
 * gated by WalletMenu.isMenuVisible, so both the drawer and the opening fragment follow the menu
 * codes held by the Login singleton.
 */
package crystal.mobilewallet.eip;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import crystal.mobilewallet.BaseActivity;
import crystal.mobilewallet.DeclarationActivity;
import crystal.mobilewallet.LoginActivity;
import crystal.mobilewallet.R;
import crystal.mobilewallet.beans.WalletMenu;
import crystal.mobilewallet.eip.fragment.EIPHomeFragment;
import crystal.mobilewallet.eip.fragment.EIPMagazineFragment;
import crystal.mobilewallet.eip.fragment.EIPPaySlipFragment;
import crystal.mobilewallet.eip.fragment.EIPPfDetailsFragment;
import crystal.mobilewallet.eip.fragment.EIPPoliciesFragment;
import crystal.mobilewallet.fragment.WelcomeFragment;
import crystal.mobilewallet.nav.NavActivityItem;
import crystal.mobilewallet.nav.NavHeader;
import crystal.mobilewallet.nav.NavItem;

public class EIPHomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginActivity.isExipred(this)) {
		}
	}

    @Override
    protected void createDrawerList() {
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_HOME)) {
            NavList.add(new NavItem("Home", R.drawable.ic_action_home, EIPHomeFragment.class));
        }
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_POLICIES)) {
            NavList.add(new NavItem("Policies", R.drawable.ic_action_policies, EIPPoliciesFragment.class));
        }
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_MAGAZINES)) {
            NavList.add(new NavItem("Magazines", R.drawable.ic_action_magazines, EIPMagazineFragment.class));
        }
        // The Pay Details header is added when either pay item is visible, so it never appears
        // without at least one item under it.
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_PAYSLIP_TAX_SHEET) || WalletMenu.isMenuVisible(WalletMenu.EIP_PF_DETAILS)) {
            NavList.add(new NavHeader("Pay Details"));
        }
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_PAYSLIP_TAX_SHEET)) {
            NavList.add(new NavItem("Payslip & Tax Sheet View", R.drawable.ic_action_paydetails, EIPPaySlipFragment.class));
        }
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_PF_DETAILS)) {
            NavList.add(new NavItem("PF Details", R.drawable.ic_action_sheetview, EIPPfDetailsFragment.class));
        }
        // The TDS header and its item are added together under one check. The item is a
        // NavActivityItem carrying an activity class, unlike the fragment entries above.
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_TDS_Declaration)) {
            NavList.add(new NavHeader("TDS"));
            NavList.add(new NavActivityItem("Declaration", R.drawable.ic_action_declaration, DeclarationActivity.class));
        }
	}

    @Override
    protected Fragment createWelcomeFragment() {
        // Users without the EIP Home code get the generic WelcomeFragment instead, which matches
        // the drawer, where Home is hidden for them too.
        if (WalletMenu.isMenuVisible(WalletMenu.EIP_HOME)) {
            return new EIPHomeFragment();
        } else {
            return new WelcomeFragment();
        }
    }
}
