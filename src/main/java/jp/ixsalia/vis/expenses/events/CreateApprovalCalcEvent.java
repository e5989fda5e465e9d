/*
 * Like CreateCalcEvent, but it carries a GetApprovalCreateResponseDto instead of the
 * application-create response.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;

public class CreateApprovalCalcEvent {
    public final GetApprovalCreateResponseDto responseDto;

    public CreateApprovalCalcEvent(GetApprovalCreateResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
