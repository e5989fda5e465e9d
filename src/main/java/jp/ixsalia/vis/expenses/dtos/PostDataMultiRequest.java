package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * [概要]
 *   連携データ・領収書の一括削除 API (/api/v5/dataconnect/deleteall) のリクエスト。
 */
public class PostDataMultiRequest extends RequestDto {

    /**
     * Starts empty, so ids can be added directly.
     */
    @SerializedName("targets")
    public List<Long> targets = new ArrayList<>();
}
