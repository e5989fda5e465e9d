/*
 * Holds a GetSelfListResponseDto, the same type GetSelfListEvent carries, in a public final field.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetSelfListResponseDto;

public class GetExpenseSelfListEvent {
    public final GetSelfListResponseDto responseDto;

    public GetExpenseSelfListEvent(GetSelfListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
