/*
 * Response to a temporary file upload: the ids assigned to the files, a message, the OCR
 * permission and message, and details of an uploaded image.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** 一時アップロードAPI結果 */
public class CacheFilesPostResponseDto {
    @SerializedName("ids")
    public ArrayList<String> ids;
    @SerializedName("message")
    public String message;

    @SerializedName("ocrPermission")
    public boolean ocrPermission;
    @SerializedName("ocrMessage")
    public String ocrMessage;
    @SerializedName("image")
    public image image;

    /**
     * Gson calls this no-argument constructor before filling fields, so ids is an empty list
     * rather than null when the response has no "ids" key.
     */
    public CacheFilesPostResponseDto() {
        ids = new ArrayList<>();
    }

    /**
     * The nested type is named image, the same as the field that holds it, so "image" in code may
     * mean either.
     */
    public static class image implements Serializable {
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("verticalResolution")
        public int verticalResolution;
        @SerializedName("horizontalResolution")
        public int horizontalResolution;
        @SerializedName("colorDepth")
        public int colorDepth;
        @SerializedName("numberOfPixels")
        public int numberOfPixels;
        @SerializedName("entryDate")
        public String entryDate;
        @SerializedName("entryDateTime")
        public String entryDateTime;
        @SerializedName("registUserId")
        public int registUserId;
        @SerializedName("checkResult")
        public boolean checkResult;
    }

}
