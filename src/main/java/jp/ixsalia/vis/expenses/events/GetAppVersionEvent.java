/*
 * Wraps an AppVersionDto in a public final field that the single constructor sets once.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.AppVersionDto;

public class GetAppVersionEvent {
    public final AppVersionDto responseDto;

    public GetAppVersionEvent(AppVersionDto responseDto) {
        this.responseDto = responseDto;
    }
}
