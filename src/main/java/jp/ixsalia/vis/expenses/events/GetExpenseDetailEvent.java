/*
 * Carries a GetExpenseResponseDto in a public final field that the single constructor assigns
 * once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;

public class GetExpenseDetailEvent {
    public final GetExpenseResponseDto responseDto;

    public GetExpenseDetailEvent(GetExpenseResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
