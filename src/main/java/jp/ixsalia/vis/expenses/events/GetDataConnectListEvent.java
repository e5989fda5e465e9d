/*
 * Holds a GetDataConnectListResponseDto in a public final field written only by the constructor,
 * without any check.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;

public class GetDataConnectListEvent {
    public final GetDataConnectListResponseDto responseDto;

    public GetDataConnectListEvent(GetDataConnectListResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
