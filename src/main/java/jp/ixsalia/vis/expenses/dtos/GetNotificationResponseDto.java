/*
 * Holds the payload found under the JSON key data as a PostNotificationRequestDto. The field is
 * private, so code reads and replaces it only through the two accessors.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

public class GetNotificationResponseDto extends ResponseDto {

    @SerializedName("data")
    private PostNotificationRequestDto data;


    public PostNotificationRequestDto getData() {
        return data;
    }

    public void setData(PostNotificationRequestDto data) {
        this.data = data;
    }
}
