/*
 * Carries a user profile under the key result: row version, login id, company, name, department,
 * email and a fileSrc string. Profile inherits whatever BaseDto adds.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

public class GetProfileResponseDto extends ResponseDto {

    @SerializedName("result")
    public Profile result;

    public static class Profile extends BaseDto {
        @SerializedName("rowVersion")
        public String rowVersion;
        @SerializedName("loginId")
        public String loginId;
        @SerializedName("companyName")
        public String companyName;
        @SerializedName("name")
        public String name;
        @SerializedName("departmentName")
        public String departmentName;
        /**
         * The JSON key notificationEmail fills the field named email, so renaming the key on
         * either side breaks the mapping.
         */
        @SerializedName("notificationEmail")
        public String email;
        @SerializedName("fileSrc")
        public String fileSrc;

    }
}
