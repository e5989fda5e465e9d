/*
 * Response holding the list of application drafts, each with ids, title, filing date, count,
 * amount, preliminary flag, note and status.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [概要]
 *   申請下書き一覧を取得する API のレスポンス。
 */
public class GetApplicationDraftListResponseDto extends ResponseDto {

    /**
     * Null when the response has no "data" key, since no default list is set.
     */
    @SerializedName("data")
    public ArrayList<ApplicationDraft> data;

    public static class ApplicationDraft implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("formId")
        public int formId;

        @SerializedName("managementFormId")
        public int managementFormId;

        @SerializedName("title")
        public String title;

        @SerializedName("filingDate")
        public String filingDate;

        /**
         * count arrives as a string while amount is a double, so counts must be parsed before any
         * arithmetic.
         */
        @SerializedName("count")
        public String count;

        @SerializedName("amount")
        public double amount;

        @SerializedName("preliminary")
        public boolean preliminary;

        @SerializedName("note")
        public String note;

        @SerializedName("status")
        public String status;

    }
}
