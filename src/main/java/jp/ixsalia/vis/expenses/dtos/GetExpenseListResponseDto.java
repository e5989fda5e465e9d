/*
 * Maps the expense list response: an Info summary, a ProxyUser record with its nested Department,
 * and Expense rows in data. Expense extends the home-list item with a saved-file name, a
 * taxable-type name and a transient order that JSON never fills.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetExpenseListResponseDto extends GetHomeListResponseDto {

    @SerializedName("info")
    public Info info;

    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }

    /**
     * Null when the response has no proxyUser key, so its fields must be guarded.
     */
    @SerializedName("proxyUser")
    public ProxyUser proxyUser;

    public static class ProxyUser implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("loginId")
        public String loginId;
        @SerializedName("code")
        public String code;
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("furiganaFirstName")
        public String furiganaFirstName;
        @SerializedName("furiganaLastName")
        public String furiganaLastName;
        @SerializedName("company")
        public String company;
        @SerializedName("positions")
        public String positions;
        @SerializedName("email")
        public String email;
        @SerializedName("status")
        public String status;
        @SerializedName("role")
        public String role;
        /**
         * These three flags stay false when their keys are missing, since Gson leaves primitive
         * fields at their defaults.
         */
        @SerializedName("proxyApproverFlg")
        public boolean proxyApproverFlg;
        @SerializedName("proxyApplicantFlg")
        public boolean proxyApplicantFlg;
        @SerializedName("skipperFlg")
        public boolean skipperFlg;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("department")
        public Department department;
        @SerializedName("token")
        public String token;
        @SerializedName("displayRoute")
        public String displayRoute;
        @SerializedName("approvalRoute")
        public String approvalRoute;
        @SerializedName("detailRoute")
        public String detailRoute;
    }

    /**
     * Distinct from GetDepartmentResponseDto.Department: it has start and end applicable days as
     * strings and a main flag instead of paging values.
     */
    public static class Department implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("code")
        public String code;
        @SerializedName("name")
        public String name;
        @SerializedName("keyword")
        public String keyword;
        @SerializedName("main")
        public boolean main;
        @SerializedName("startApplicableDay")
        public String startApplicableDay;
        @SerializedName("endApplicableDay")
        public String endApplicableDay;
    }

    public static class Expense extends GetHomeListResponseDto.HomeListItem implements Serializable {
        @SerializedName("originalSaveName")
        public String originalSaveName;

        @SerializedName("taxableTypeName")
        public String taxableTypeName;

        /**
         * Transient, so Gson skips it despite the annotation and it stays 0 unless code sets it
         * after parsing.
         */
        @SerializedName("order")
        public transient int order;
    }

    /**
     * Starts empty so a missing data key gives an empty list; an explicit JSON null still replaces
     * it with null.
     */
    @SerializedName("data")
    public ArrayList<Expense> data = new ArrayList<>();
}
