/*
 * Response describing an application form template. FormInfo holds the template identity and the
 * rowVersion needed for updates, FormField entries describe each input field, and MasterName
 * entries map master names to codes. Fields arrive as the server lists them; OrderComparator sorts
 * them by their order value, which also drives header and footer ordering.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * [概要]
 *   業務申請フォームを取得する API のレスポンス。
 */
public class GetApplicationFormResponseDto extends ResponseDto implements Cloneable {
    // テンプレート情報
    @SerializedName("formInfo")
    public FormInfo formInfo;

    // フィールド情報リスト
    @SerializedName("fields")
    public ArrayList<FormField> formFieldList;

    // マスター名リスト
    @SerializedName("masterName")
    public ArrayList<MasterName> masterNameList;

    // フィールドリストをOrder順にソートするためのComparator
    public static class OrderComparator implements Comparator<FormField> {
        /**
         * Returns field1.order minus field2.order, so orders 3 and 7 give -4 and the first field
         * sorts ahead. Equal orders give 0, and a stable sort such as Collections.sort keeps such
         * fields in their original order. The subtraction assumes order values whose difference
         * fits in an int.
         */
        @Override
        public int compare(FormField field1, FormField field2) {
            return field1.order - field2.order;
        }
    }

    public static class FormInfo implements Serializable {
        // テンプレートID
        @SerializedName("id")
        public int id;

        // テンプレートname
        @SerializedName("name")
        public String name;

        // テンプレートcode
        @SerializedName("code")
        public String code;

        // 業務申請テンプレのId
        @SerializedName("managementFormId")
        public int managementFormId;

        // 経費申請添付上限
        @SerializedName("maxExpenseCount")
        public int maxExpenseCount;

        // プレ申請フラグ
        @SerializedName("preliminary")
        public boolean preliminary;

        // データの世代
        @SerializedName("version")
        public int version;

        // 更新時に必要とするデータ
        @SerializedName("rowVersion")
        public String rowVersion;
    }

    /**
     * choices, kind and displayMode are kept raw, as a string, an int and a string; this class
     * does not parse them.
     */
    public static class FormField implements Serializable {
        // フィールドID
        @SerializedName("id")
        public int id;
        // headerOrder, footerOrderに使用
        @SerializedName("order")
        public int order;
        // フィールド名
        @SerializedName("name")
        public String name;
        // フィールド種別
        @SerializedName("kind")
        public int kind;
        // 必須項目フラグ
        @SerializedName("required")
        public boolean required;
        // 読取専用フラグ
        @SerializedName("readOnly")
        public boolean readOnly;
        // 初期値
        @SerializedName("value")
        public String value;
        // 予約フィールドNo
        @SerializedName("reserved")
        public int reserved;
        // フィールドNo
        @SerializedName("fieldNo")
        public int fieldNo;
        // マスタデータがある場合、マスタデータのID 
        @SerializedName("masterId")
        public int masterId;
        // フィールドごとの表示方法
        @SerializedName("displayMode")
        public String displayMode;
        // 選択肢
        @SerializedName("choices")
        public String choices;
        // 無効フラグ
        @SerializedName("deleted")
        public boolean deleted;
    }

    public static class MasterName implements Serializable {
        // マスター名、即ちフィールドのハンドル名
        @SerializedName("name")
        public String name;
        // マスターコードデータ（キー）。コードがない場合はIDを設定
        @SerializedName("code")
        public String code;
        // マスターID
        @SerializedName("id")
        public int id;
    }
}
