/*
 * Wraps a GetSelfListResponseDto, the same type GetExpenseSelfListEvent holds, in a public final
 * field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetSelfListResponseDto;

public class GetSelfListEvent {
    public final GetSelfListResponseDto responseDto;

    public GetSelfListEvent(GetSelfListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
