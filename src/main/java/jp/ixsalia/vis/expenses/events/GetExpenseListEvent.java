/*
 * Wraps a GetExpenseListResponseDto, the same payload type GetProxyExpenseListEvent holds, in a
 * public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;

public class GetExpenseListEvent {
    public final GetExpenseListResponseDto responseDto;

    public GetExpenseListEvent(GetExpenseListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
