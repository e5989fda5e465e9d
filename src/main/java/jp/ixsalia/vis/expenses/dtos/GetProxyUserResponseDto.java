package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [概要]
 *   代理対象ユーザ一覧 API (/api/v5/application/wf/proxyusers, /api/v5/approval/wf/proxyusers)
 *   のレスポンス。The users sit at results.data.employee_list.
 */
public class GetProxyUserResponseDto extends ResponseDto {

    @SerializedName("results")
    public ProxyUserResults results;

    /**
     * results and results.data must be present; null when employee_list is missing.
     */
    public ArrayList<ProxyUser> getProxyUserList() {
        return results.data.employee_list;
    }

    public static class ProxyUserResults {
        @SerializedName("data")
        public ProxyUserList data;
    }

    public static class ProxyUserList {
        @SerializedName("employee_list")
        public ArrayList<ProxyUser> employee_list;
    }

    /**
     * Serializable: it is passed back as the "choiceUserData" extra.
     */
    public static class ProxyUser implements Serializable {
        @SerializedName("employee_external_code")
        public String employee_external_code;

        @SerializedName("family_name")
        public String family_name;

        @SerializedName("last_name")
        public String last_name;

        /**
         * last_name followed by family_name, with no separator.
         */
        public String fullName() {
            return last_name + family_name;
        }
    }
}
