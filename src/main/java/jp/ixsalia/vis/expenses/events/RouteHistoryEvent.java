/*
 * Holds a RouteHistoryResponseDto in the public final field routeHistoryResponseDto, not
 * responseDto as most of these classes use.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;

public class RouteHistoryEvent {
    public final RouteHistoryResponseDto routeHistoryResponseDto;

    public RouteHistoryEvent(RouteHistoryResponseDto routeHistoryResponseDto) {
        this.routeHistoryResponseDto = routeHistoryResponseDto;
    }
}
