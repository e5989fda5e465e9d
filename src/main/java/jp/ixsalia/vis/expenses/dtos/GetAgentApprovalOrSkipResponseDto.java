/*
 * Response listing employees for agent approval or skip; the list sits at
 * results.data.employee_list, and getAgentList reaches it directly.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * [概要]
 *   代理承認/スキップ エージェント一覧を取得する API のレスポンス。
 */
public class GetAgentApprovalOrSkipResponseDto extends ResponseDto implements Cloneable {
    private AgentList agentList;
    public String searchWord;

    @SerializedName("results")
    public AgentResponceData results;

    /**
     * Dereferences results and results.data without checks, so it throws NullPointerException when
     * either is missing, and returns null when employee_list is absent.
     */
    public ArrayList<Agent> getAgentList() {
        return results.data.employee_list;
    }
    public static class AgentResponceData implements Serializable {
        @SerializedName("data")
        public AgentList data;

    }
    public static class AgentList implements Serializable {
        @SerializedName("employee_list")
        public ArrayList<Agent> employee_list;
    }
    public static class Agent implements Serializable {
        @SerializedName("employee_external_code")
        public String employee_external_code;
        @SerializedName("last_name")
        public String last_name;
        @SerializedName("family_name")
        public String family_name;
        @SerializedName("dept_external_code")
        public String dept_external_code;
        @SerializedName("dept_name")
        public String dept_name;
        @SerializedName("dept_name_abbreviation")
        public String dept_name_abbreviation;
        /**
         * Joins last_name and family_name with one space; a null part appears as the text "null",
         * e.g. "A null".
         */
        public String fullName() {
            return last_name + " " + family_name;
        }
    }
}
