/*
 * Describes one attachment by id, name, MIME type and deleted/cache flags for JSON exchange.
 */
package jp.ixsalia.vis.expenses.dtos;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class AttachmentFileDto extends BaseDto {

    @SerializedName("deleted")
    public boolean deleted;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("mime")
    public String mime;

    @SerializedName("cache")
    public boolean cache;

    /**
     * Transient, so Gson skips binary and uri; the bytes and Uri live only in memory.
     */
    transient public byte[] binary;
    transient public Uri uri;
}
