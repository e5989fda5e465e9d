/*
 * Holds a ResponseDto in one final field assigned by the constructor, with no other state.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ChangeIndividualEvent {
    public final ResponseDto responseDto;

    public ChangeIndividualEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
