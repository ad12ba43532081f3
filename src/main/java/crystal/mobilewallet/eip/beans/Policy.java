/*
 * Read-only record of one policy, parsed through the @SerializedName keys and stored in the Policy
 * table keyed by policyId. policyFile keeps the file value as a string, exactly as received.
 */
package crystal.mobilewallet.eip.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobilewallet.beans.WalletDatabase;
import crystal.util.sqlite.annotations.Table;
import crystal.webservice.service.annotation.FieldName;
import crystal.webservice.service.annotation.IsID;

@Table(dataSet=WalletDatabase.class, name="Policy", autoIncrementID=false, version=1)
public class Policy 
{	
	@SerializedName("PolicyId")	
	@IsID
	@FieldName("policyId")
	private int policyId;
	
	@SerializedName("PolicyName")	
	@FieldName("policyName")
	private String policyName;
	
	@SerializedName("PolicyFile")	
	@FieldName("policyFile")
	private String policyFile;
	

	public int getPolicyId() {
		return policyId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getPolicyFile() {
		return policyFile;
	}
}
