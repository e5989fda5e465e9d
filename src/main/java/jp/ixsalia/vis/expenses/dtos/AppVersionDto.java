/*
 * Carries the single version string that the server sends under the key "version".
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

public class AppVersionDto {
    @SerializedName("version")
    public String version;
}
