/*
 * Wraps the ResponseDto of a personal data-link call in a final field set once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class DataConnectPersonalEvent {
    public final ResponseDto responseDto;

    public DataConnectPersonalEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
