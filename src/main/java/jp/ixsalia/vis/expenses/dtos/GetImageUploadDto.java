/*
 * Result of an image upload: a list of ids, metadata about the stored image, and whether OCR is
 * permitted, together with a message about it. Every value is read through a Gson key.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetImageUploadDto extends ResponseDto implements Cloneable {

    /**
     * Initialized to an empty list, so a newly constructed instance gives an empty list rather
     * than null until the field is replaced.
     */
    @SerializedName("ids")
    public List<String> ids = new ArrayList<>();
    @SerializedName("image")
    public ImageItem image;
    @SerializedName("ocrPermission")
    public boolean ocrPermission;
    @SerializedName("ocrMessage")
    public String ocrMessage;

    /**
     * Stored-image metadata: the registering user id and entry date strings, pixel size,
     * resolutions, color depth, pixel count and a boolean check result.
     */
    public static class ImageItem implements Serializable {
        @SerializedName("entryDate")
        public String entryDate;
        @SerializedName("entryDateTime")
        public String entryDateTime;
        @SerializedName("registUserId")
        public int registUserId;

        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("horizontalResolution")
        public int horizontalResolution;
        @SerializedName("verticalResolution")
        public int verticalResolution;
        @SerializedName("colorDepth")
        public int colorDepth;
        @SerializedName("numberOfPixels")
        public int numberOfPixels;

        @SerializedName("checkResult")
        public boolean checkResult;

    }
}
