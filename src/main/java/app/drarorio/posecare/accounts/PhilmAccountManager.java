/*
 * Contract for listing PhilmAccount records, adding or removing one, and updating an account's
 * password.
 */
package app.drarorio.posecare.accounts;

import app.drarorio.posecare.model.PhilmAccount;

import java.util.List;

public interface PhilmAccountManager {
	public List<PhilmAccount> getAccounts();
	public void addAccount(PhilmAccount account);
	public void removeAccount(PhilmAccount account);
	public void updatePassword(PhilmAccount account);
}
