/*
 * Proxy pending-approval list response: it extends the home list with the proxy user, an
 * approvalHikiageFlag, the forms, the approval rows and an Info block.
 * GetHomeListResponseDto.getInfo returns that Info for this type. Several search inputs sit beside
 * the JSON fields without explicit keys. Rows reuse the expense row type and add approval fields,
 * most of them private behind accessors.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GetProxyApprovalPendingListDto extends GetHomeListResponseDto{

    public String jibunMode;
    public String searchWord;

    public String proxyUserCode;
    public String searchApplicant;

    @SerializedName("proxyUser")
    public ProxyDispUser proxyUser;

    /**
     * approvalHikiageFlag is an int rather than a boolean; callers interpret its values.
     */
    @SerializedName("approvalHikiageFlag")
    public int approvalHikiageFlag;

    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    @SerializedName("data")
    public ArrayList<ApprovalItem> data;

    /**
     * The base getInfo reads this field through its instanceof check for this class.
     */
    @SerializedName("info")
    public Info info;

    public static class Info extends GetHomeListResponseDto.Info implements Serializable {

    }

    public static class ApprovalItem extends GetExpenseListResponseDto.Expense implements Serializable {


        @SerializedName("managementFormId")
        public int managementFormId;
        private double amount;
        private String title;
        private Date filingDate;
        private String deadline;
        private String status;
        /**
         * displyStatus, applicantName, applicationNo and formId have getters but no setters, so
         * after parsing only Gson or other reflection changes them.
         */
        private String displyStatus;
        private String applicantName;
        private String applicationNo;
        /**
         * approvalStateId stays 0 when its key is absent.
         */
        private int approvalStateId;
        private int formId;

        @SerializedName("availableAction")
        private List<String> availableAction;

        public int getApprovalStateId() {
            return approvalStateId;
        }

        public void setApprovalStateId(int approvalStateId) {
            this.approvalStateId = approvalStateId;
        }



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Date getFilingDate() {
            return filingDate;
        }

        public void setFilingDate(Date filingDate) {
            this.filingDate = filingDate;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDisplyStatus() {
            return displyStatus;
        }

        public int getFormId() {
            return formId;
        }

        public String getApplicationNo() {
            return applicationNo;
        }

        public String getApplicantName() {
            return applicantName;
        }

        public List<String> getAvailableAction() {
            return availableAction;
        }

        public void setAvailableAction(List<String> availableAction) {
            this.availableAction = availableAction;
        }
    }
    /**
     * Has the same shape as the FormInfo in GetProxyApplicationListResponseDto but is a separate
     * type, so the two are not assignable to each other.
     */
    public static class FormInfo implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("explanation")
        public String explanation;
        @SerializedName("rowVersion")
        public String rowVersion;
        @SerializedName("version")
        public int version;
        @SerializedName("code")
        public String code;
        @SerializedName("templateFormId")
        public int templateFormId;
        @SerializedName("managementFormId")
        public int managementFormId;
        @SerializedName("maxExpenseCount")
        public int maxExpenseCount;
        @SerializedName("preliminary")
        public boolean preliminary;

    }

    /**
     * Likewise a separate copy: a list row extended with first name, last name and a code.
     */
    public static class ProxyDispUser extends GetHomeListResponseDto.HomeListItem implements Serializable{
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("code")
        public String code;
    }
}
