/*
 * Wraps a GetExpenseListResponseDto, shared with GetExpenseListEvent, so the event class alone
 * tells the two apart.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;

public class GetProxyExpenseListEvent {
    public final GetExpenseListResponseDto responseDto;

    public GetProxyExpenseListEvent(GetExpenseListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
