/*
 * Gson fills two lists from the reply: data, whose SelectedApplication entries keep their fields
 * private behind getters, and forms, whose FormInfo entries expose public fields. In
 * SelectedApplication, managementFormId is the one public field and has no getter.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   申請選択情報取得 API (/api/v5/application/getApplication) のレスポンス。
 *   data holds the user's applications (approved preliminary ones are offered for a subsequent
 *   application), forms the forms the user may file.
 */
public class GetSelectApplicationDto extends ResponseDto {

    /**
     * Either list is null when its key is missing from the reply.
     */
    @SerializedName("data")
    public ArrayList<SelectedApplication> data;

    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    public static class SelectedApplication {
        @SerializedName("id")
        private int id;

        @SerializedName("applicationNo")
        private String applicationNo;

        @SerializedName("title")
        private String title;

        @SerializedName("amount")
        private double amount;

        /**
         * Kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("filingDate")
        private String filingDate;

        @SerializedName("status")
        private String status;

        @SerializedName("preliminary")
        private boolean preliminary;

        /**
         * 0 while no subsequent application has been made from it.
         */
        @SerializedName("definitive")
        private int definitive;

        /**
         * Read directly, since no getter exists for it.
         */
        @SerializedName("managementFormId")
        public int managementFormId;

        public int getId() {
            return id;
        }

        public String getApplicationNo() {
            return applicationNo;
        }

        public String getTitle() {
            return title;
        }

        public double getAmount() {
            return amount;
        }

        public String getFilingDate() {
            return filingDate;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Named getPreliminary rather than isPreliminary. Gson reads the field itself, so the
         * getter name has no effect on the JSON.
         */
        public boolean getPreliminary() {
            return preliminary;
        }

        public int getDefinitive() {
            return definitive;
        }
    }

    public static class FormInfo {
        @SerializedName("id")
        public int id;

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("explanation")
        public String explanation;

        @SerializedName("templateFormId")
        public int templateFormId;

        @SerializedName("managementFormId")
        public int managementFormId;

        /**
         * Like every int here, it is 0 when the reply omits the key.
         */
        @SerializedName("maxExpenseCount")
        public int maxExpenseCount;
    }
}
