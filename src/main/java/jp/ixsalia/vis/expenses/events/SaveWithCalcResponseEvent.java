/*
 * Carries a GetApprovalCreateResponseDto, shared with GetApprovalDetailEvent, in a public final
 * field set once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;

public class SaveWithCalcResponseEvent {
    public final GetApprovalCreateResponseDto responseDto;

    public SaveWithCalcResponseEvent(GetApprovalCreateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
