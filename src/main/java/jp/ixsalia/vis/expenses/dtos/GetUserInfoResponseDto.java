package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   ユーザ情報取得 API (/api/v1/userdata) のレスポンス。Preference にも JSON で保存される。
 *   UserInfoUtil returns a new instance when nothing is stored, so role, company and departments
 *   start non-null for the readers that dereference them.
 */
public class GetUserInfoResponseDto {

    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;

    /**
     * The access token.
     */
    @SerializedName("token")
    public String token;

    @SerializedName("refreshToken")
    public String refreshToken;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("firstName")
    public String firstName;

    /**
     * Base64 image, optionally with a "data:…," header.
     */
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("company")
    public Company company = new Company();

    @SerializedName("departments")
    public ArrayList<Department> departments = new ArrayList<>();

    /**
     * Comma-separated roles; "Approvaler" grants approver rights.
     */
    @SerializedName("role")
    public String role = "";

    @SerializedName("multiTenant")
    public boolean multiTenant;

    @SerializedName("SkipperFlg")
    public boolean SkipperFlg;

    @SerializedName("proxyApplicantFlg")
    public boolean proxyApplicantFlg;

    @SerializedName("proxyApproverFlg")
    public boolean proxyApproverFlg;

    public String getUserFullName() {
        return lastName + " " + firstName;
    }

    public static class Company {
        @SerializedName("name")
        public String name;

        @SerializedName("useWorkflowFlg")
        public Boolean useWorkflowFlg = false;

        @SerializedName("useScannerStorageFlg")
        public boolean useScannerStorageFlg;
    }

    public static class Department {
        @SerializedName("name")
        public String name;
    }
}
