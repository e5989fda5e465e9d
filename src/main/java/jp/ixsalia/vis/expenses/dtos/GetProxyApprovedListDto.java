package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * [概要]
 *   代理承認済み一覧 API (/api/v5/approval/wf/proxy-approving-applications) のレスポンス。
 *   The base getInfo has a branch for this class and returns its info.
 */
public class GetProxyApprovedListDto extends GetHomeListResponseDto {

    public String searchWord;
    public String proxyUserCode;

    /**
     * The approver whose list this is; null when the caller may act for nobody.
     */
    @SerializedName("proxyUser")
    public ProxyDispUser proxyUser;

    @SerializedName("info")
    public Info info;

    @SerializedName("data")
    public ArrayList<ApprovalItem> data;

    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    public static class ApprovalItem extends GetExpenseListResponseDto.Expense implements Serializable {
        @SerializedName("title")
        private String title;

        @SerializedName("filingDate")
        private Date filingDate;

        @SerializedName("amount")
        private double amount;

        @SerializedName("status")
        private String status;

        /**
         * The key is spelled displyStatus.
         */
        @SerializedName("displyStatus")
        private String displyStatus;

        @SerializedName("applicationNo")
        private String applicationNo;

        @SerializedName("applicantName")
        private String applicantName;

        @SerializedName("approvalStateId")
        private int approvalStateId;

        @SerializedName("formId")
        private int formId;

        /**
         * Must be present (at least an empty array); the adapter reads it without a null check.
         */
        @SerializedName("availableAction")
        private List<String> availableAction;

        public String getTitle() {
            return title;
        }

        public Date getFilingDate() {
            return filingDate;
        }

        public double getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }

        public String getDisplyStatus() {
            return displyStatus;
        }

        public String getApplicationNo() {
            return applicationNo;
        }

        public String getApplicantName() {
            return applicantName;
        }

        public int getApprovalStateId() {
            return approvalStateId;
        }

        public int getFormId() {
            return formId;
        }

        public List<String> getAvailableAction() {
            return availableAction;
        }
    }

    /**
     * Only handed to the adapter; none of its keys is read.
     */
    public static class FormInfo implements Serializable {
    }

    public static class ProxyDispUser implements Serializable {
        @SerializedName("code")
        public String code;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;
    }
}
