/*
 * Carries the GetSelectApplicationDto of an application selection in the final field dto.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetSelectApplicationDto;

public class SelectedApplicationEvent {
    public final GetSelectApplicationDto dto;

    public SelectedApplicationEvent(GetSelectApplicationDto dto) {
        this.dto = dto;
    }
}
