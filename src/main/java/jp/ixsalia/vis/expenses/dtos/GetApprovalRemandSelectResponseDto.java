/*
 * Maps the response listing approval steps, reached as results.data.approval_step_returns, where
 * each StepItem gives a step name, its order and an approver name. The keys are snake_case and
 * match the Java field names exactly.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetApprovalRemandSelectResponseDto extends ResponseDto implements Cloneable {
    public static class StepItem implements Serializable
    {
        @SerializedName("approval_step_name")
        public String approval_step_name;

        @SerializedName("approval_step_order")
        public int approval_step_order;

        @SerializedName("approval_name")
        public String approval_name;
    }

    public static class RemandSelectItem implements Serializable
    {
        /**
         * No initializer, so this list is null rather than empty when the key is missing.
         */
        @SerializedName("approval_step_returns")
        public ArrayList<StepItem> approval_step_returns;
    }

    public static class ResultItem implements Serializable
    {
        @SerializedName("data")
        public RemandSelectItem data;

        @SerializedName("status")
        public String status;
    }

    @SerializedName("results")
    public ResultItem results;
}
