/*
 * Wraps a GetApplicationFormResponseDto in a public final field; the constructor stores whatever
 * it receives, null included.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetApplicationFormResponseDto;

public class GetApplicationFormEvent {
    public final GetApplicationFormResponseDto responseDto;

    public GetApplicationFormEvent(GetApplicationFormResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
