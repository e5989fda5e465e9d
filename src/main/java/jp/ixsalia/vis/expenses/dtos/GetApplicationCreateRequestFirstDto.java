package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

/**
 * [概要]
 *   未申請交通費や精算済み（or立て替え）を反映させる新規申請 API のリクエスト。
 */
public class GetApplicationCreateRequestFirstDto extends RequestDto implements Cloneable {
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

}
