/*
 * Holds a GetCategoryGroupsDto in a public final field assigned once, with no null check.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;

public class GetCategoryGroupsEvent {
    public final GetCategoryGroupsDto responseDto;

    public GetCategoryGroupsEvent(GetCategoryGroupsDto responseDto) {
        this.responseDto = responseDto;
    }
}
