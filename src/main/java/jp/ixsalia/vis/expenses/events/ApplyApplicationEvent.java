/*
 * Holds the ResponseDto answering an application submission, assigned once in the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ApplyApplicationEvent {
    public final ResponseDto responseDto;

    public ApplyApplicationEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
