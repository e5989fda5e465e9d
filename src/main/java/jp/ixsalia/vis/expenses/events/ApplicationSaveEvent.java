package jp.ixsalia.vis.expenses.events;

import com.google.gson.annotations.SerializedName;

import jp.ixsalia.vis.expenses.dtos.ResponseDto;

public class ApplicationSaveEvent {
    public final ApplicationIdResponseDto responseDto;

    public ApplicationSaveEvent(ApplicationIdResponseDto responseDto) {
        this.responseDto = responseDto;
    }

    /**
     * Answer of the application save: status and message from ResponseDto, plus the id and
     * rowVersion of the stored application.
     */
    public static class ApplicationIdResponseDto extends ResponseDto {
        @SerializedName("applicationId")
        public int applicationId;
        @SerializedName("rowVersion")
        public String rowVersion;
    }
}
