/*
 * Event object holding an image-upload response in a final field fixed at construction.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;

public class AddImageEvent {
    public final GetImageUploadDto dto;

    public AddImageEvent(GetImageUploadDto dto) {
        this.dto = dto;
    }
}
