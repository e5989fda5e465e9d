/*
 * Carries a GetSubsequentFormResponseDto in a public final field that the only constructor sets
 * without validation.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetSubsequentFormResponseDto;

public class GetSubsequentFormResponseEvent {
    public final GetSubsequentFormResponseDto responseDto;

    public GetSubsequentFormResponseEvent(GetSubsequentFormResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
