/*
 * Response of a save call, carrying the resulting application id as a long.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

public class GetApprovalSaveDto extends ResponseDto implements Cloneable
{
	@SerializedName("applicationId")
	public long applicationId;
}
