/*
 * Request to create an application from chosen expense ids, with optional draft id, preliminary
 * id, template id and proxy user code, plus key-value body items.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * [概要]
 *   未申請交通費や精算済み（or立て替え）を反映させる新規申請 API のリクエスト。
 */
public class GetApplicationCreateRequestDto extends RequestDto implements Cloneable {
    /** id : 申請下書き時のみ送信 */
    @SerializedName("id")
    public int id;
    /** プレ申請のid */
    @SerializedName("preliminaryId")
    public int preliminaryId;
    /** 業務申請テンプレのId */
    @SerializedName("managementFormId")
    public int managementFormId;
    /** 本人の代理で申請する場合 */
    @SerializedName("proxyUserCode")
    public String proxyUserCode;
    /** 申請経費のリスト */
    @SerializedName("expenses")
    public int[] expenses;
    /** 申請上のデータ (Key-Value) */
    @SerializedName("body")
    public ArrayList<GetApplicationResponseDto.ApplicationBodyItem> body;

    /**
     * body starts empty so items can be added at once; expenses stays null until set, and Gson
     * omits null fields unless configured otherwise.
     */
    public GetApplicationCreateRequestDto() {
        body = new ArrayList<>();
    }
}
