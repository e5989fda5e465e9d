/*
 * Proxy application list response: it extends the home list with the proxy user, the available
 * forms, the list rows and its own info block. getInfo overrides the base lookup. Before returning
 * info, it copies the unapplied count and amount into the untreated fields and the applied count
 * and amount into the processed fields. Readers of untreated and processed therefore see the
 * unapplied and applied figures.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GetProxyApplicationListResponseDto extends GetHomeListResponseDto{
    @SerializedName("proxyUser")
    public ProxyDispUser proxyUser;
    @SerializedName("forms")
    public ArrayList<FormInfo> forms;

    public String proxyUserCode;
    public String searchWord;

    @SerializedName("info")
    public Info info;
    /**
     * Overwrites the untreated and processed fields on the info object itself on every call, so
     * values the payload gave them are gone after the first call. For example, unappliedCount 3
     * and appliedAmount 1200.0 make untreatedCount 3 and processedAmount 1200.0. When info is
     * null, the first dereference throws and the catch returns null.
     */
    @Override
    public Info getInfo() {
        try{
            info.untreatedCount = info.unappliedCount;
            info.untreatedAmount = info.unappliedAmount;

            info.processedCount = info.appliedCount;
            info.processedAmount= info.appliedAmount;

            return info;
        }catch(NullPointerException e){
            return null;
        }
    }

    /**
     * Adds nothing to the base Info.
     */
    public static class Info extends GetHomeListResponseDto.Info implements Serializable{

    }

    @SerializedName("data")
    public ArrayList<ProxyItem> data;

    public static class ProxyItem extends GetHomeListResponseDto.HomeListItem implements Serializable {
        @SerializedName("originalSaveName")
        public String originalSaveName;
        @SerializedName("managementFormId")
        public int managementFormId;
        @SerializedName("note")
        public String note;
        @SerializedName("title")
        public String title = "";
        @SerializedName("status")
        public String status = "";
        /**
         * The JSON key is spelled displyStatus while the field is displayStatus.
         */
        @SerializedName("displyStatus")
        public String displayStatus = "";

        @SerializedName("filingDate")
        public Date filingDate;

        @SerializedName("applicationNo")
        public String applicationNo;
        @SerializedName("availableAction")
        public List<String> availableAction = null;

        @SerializedName("preliminary")
        public boolean preliminary;
        @SerializedName("amount")
        public double amount;
    }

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

    public static class ProxyDispUser extends GetHomeListResponseDto.HomeListItem implements Serializable{
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("code")
        public String code;
    }

}
