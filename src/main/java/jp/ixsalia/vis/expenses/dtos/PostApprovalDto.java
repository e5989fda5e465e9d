/*
 * Gson serializes this object as the body of the single-item approve, deny and remand calls. It
 * carries the whole application back: header values, fields, body, expenses and routes, together
 * with the dialog comment and version data. Unset int fields are sent as 0 and unset references as
 * null.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   承認詳細からの承認・否認・差戻し API (/api/v5/approval/approval, /Approval/denial,
 *   /Approval/remand) のリクエスト。Filled from GetApprovalCreateResponseDto by ApprovalUtil.
 */
public class PostApprovalDto extends RequestDto {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    /**
     * The comment entered in the dialog.
     */
    @SerializedName("note")
    public String note;

    @SerializedName("formId")
    public int formId;

    @SerializedName("status")
    public String status;

    @SerializedName("approvalRouteId")
    public int approvalRouteId;

    /**
     * Typed with GetApprovalCreateResponseDto's nested classes, so lists taken from the detail
     * reply can be assigned here without conversion.
     */
    @SerializedName("approvalRoutes")
    public ArrayList<GetApprovalCreateResponseDto.FormApprovalRoutes> approvalRoutes;

    @SerializedName("filingDate")
    public String filingDate;

    @SerializedName("deadlineDate")
    public String deadlineDate;

    @SerializedName("amount")
    public double amount;

    @SerializedName("departmentId")
    public int departmentId;

    @SerializedName("preliminaryId")
    public int preliminaryId;

    @SerializedName("applicationStatus")
    public String applicationStatus;

    @SerializedName("version")
    public int version;

    /**
     * rowVersion is a String while version is an int; both are sent exactly as given.
     */
    @SerializedName("rowVersion")
    public String rowVersion;

    @SerializedName("preliminary")
    public boolean preliminary;

    @SerializedName("maxExpenseCount")
    public int maxExpenseCount;

    @SerializedName("fields")
    public ArrayList<GetApprovalCreateResponseDto.FormFields> fields;

    @SerializedName("body")
    public ArrayList<GetApprovalCreateResponseDto.FormBody> body;

    @SerializedName("expenses")
    public ArrayList<GetApprovalCreateResponseDto.FormExpense> expenses;

    @SerializedName("templateFormId")
    public int templateFormId;

    /**
     * Boxed, unlike the other ids, so it can hold null instead of 0.
     */
    @SerializedName("masterBaseDateId")
    public Integer masterBaseDateId;

    /**
     * true when the final approver edited the application before approving.
     */
    @SerializedName("isFinalApprovalChange")
    public boolean isFinalApprovalChange;

    /**
     * Stays null unless set, since no default is given.
     */
    @SerializedName("proxyUserCode")
    public String proxyUserCode;
}
