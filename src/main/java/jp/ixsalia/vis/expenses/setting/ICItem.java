package jp.ixsalia.vis.expenses.setting;

import com.google.gson.annotations.SerializedName;

/**
 * データ連携設定のICカード1件
 * Read from and sent back to the data-link settings API as a JSON array, so the id travels with
 * the changed flag.
 */
public class ICItem {
    @SerializedName("id")
    private String id;

    @SerializedName("cardName")
    private String cardName;

    @SerializedName("cooperationFlg")
    private boolean cooperationFlg;

    public String getCardName() {
        return cardName;
    }

    public boolean getCooperationFlg() {
        return cooperationFlg;
    }

    public void setCooperationFlg(boolean cooperationFlg) {
        this.cooperationFlg = cooperationFlg;
    }
}
