/*
 * Holds the agent-approval-or-skip answer, typed as its own response DTO rather than the base
 * ResponseDto, in a final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetAgentApprovalOrSkipResponseDto;

public class GetAgentApprovalOrSkipEvent {
    public final GetAgentApprovalOrSkipResponseDto responseDto;

    public GetAgentApprovalOrSkipEvent(GetAgentApprovalOrSkipResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
