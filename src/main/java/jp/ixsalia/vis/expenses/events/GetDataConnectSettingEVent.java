/*
 * Carries a GetDataConnectSettingDto in a public final field that the constructor sets once,
 * without checking it.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetDataConnectSettingDto;

public class GetDataConnectSettingEVent {
    public final GetDataConnectSettingDto responseDto;

    public GetDataConnectSettingEVent(GetDataConnectSettingDto responseDto) {
        this.responseDto = responseDto;
    }
}
