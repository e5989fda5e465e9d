/*
 * Wraps the generic ResponseDto of a data-link settings call, with no settings payload of its own.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class DataConnectSettingResponseEvent {
    public final ResponseDto responseDto;

    public DataConnectSettingResponseEvent(ResponseDto responseDto) {
        this.responseDto = responseDto;
    }
}
