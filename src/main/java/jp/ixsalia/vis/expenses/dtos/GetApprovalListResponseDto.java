/*
 * Describes the approval list response: list totals in info, approval rows in data, and the
 * searchWord and searchApplicant values. Those two have no annotation, so under Gson's default
 * naming they use their field names as JSON keys. Each ApprovalItem builds on
 * GetExpenseListResponseDto.Expense and keeps its extra columns private behind getters, with
 * setters for only some of them. No getInfo override is declared here.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GetApprovalListResponseDto extends GetHomeListResponseDto {
    public String searchWord;
    public String searchApplicant;

    public static class ApprovalItem extends  GetExpenseListResponseDto.Expense implements Serializable {
        /**
         * Application title
         */
        private String title;
        /**
         * Apply date
         */
        private Date filingDate;

        /**
         * Deadline
         */
        private String deadline;

        /**
         * Request amount
         */
        private double amount;

        /**
         * Application status
         */
        private String status;

        /**
         * Processed status
         */
        private String displyStatus;

        /**
         * Approved status ID
         */
        private int approvalStateId;

        /**
         * Application form ID
         */
        private int formId;

        /**
         * Application number
         */
        private String applicationNo;

        /**
         * This is the name of applicant
         */
        private String applicantName;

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

        /**
         * displyStatus, formId, applicationNo and applicantName have getters but no setters, so
         * they get values only through parsing or reflection.
         */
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

        /**
         * Returns the stored list itself, so changes made through it also change this item.
         */
        public List<String> getAvailableAction() {
            return availableAction;
        }

        public void setAvailableAction(List<String> availableAction) {
            this.availableAction = availableAction;
        }
    }

    @SerializedName("info")
    public Info info;

    @SerializedName("data")
    public ArrayList<ApprovalItem> data;

    public static class Info extends GetHomeListResponseDto.Info implements Serializable {
    }
}
