/*
 * Carries a GetApprovalCreateResponseDto, the same payload type SaveWithCalcResponseEvent carries,
 * in a public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;

public class GetApprovalDetailEvent {
    public final GetApprovalCreateResponseDto responseDto;

    public GetApprovalDetailEvent(GetApprovalCreateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
