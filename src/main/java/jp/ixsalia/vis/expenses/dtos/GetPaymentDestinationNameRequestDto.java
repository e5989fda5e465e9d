/*
 * Carries a batch of payment destination records with a data count and a last update date string.
 * Each record holds name and nameKana, url, tel, postCode, prefectureCode, address parts with kana
 * forms, gyosyu codes and names, and coordinates. All record values are strings.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPaymentDestinationNameRequestDto extends ResponseDto {
    /**
     * dataCount arrives from the payload as a separate value; nothing here checks it against the
     * size of data.
     */
    @SerializedName("dataCount")
    public int dataCount;
    @SerializedName("lastUpdateDate")
    public String lastUpdateDate;

    @SerializedName("data")
    public ArrayList<Data> data;

    /**
     * Only the keys listed in this class are read into a record; Gson ignores any other key in the
     * JSON object.
     */
    public static class Data {
        @SerializedName("name")
        public String name;
        @SerializedName("nameKana")
        public String nameKana;
        @SerializedName("url")
        public String url;
        @SerializedName("tel")
        public String tel;
        @SerializedName("postCode")
        public String postCode;
        @SerializedName("prefectureCode")
        public String prefectureCode;
        /**
         * The address is split into five parts, and only the first four have kana companions.
         */
        @SerializedName("address1")
        public String address1;
        @SerializedName("address1Kana")
        public String address1Kana;
        @SerializedName("address2")
        public String address2;
        @SerializedName("address2Kana")
        public String address2Kana;
        @SerializedName("address3")
        public String address3;
        @SerializedName("address3Kana")
        public String address3Kana;
        @SerializedName("address4")
        public String address4;
        @SerializedName("address4Kana")
        public String address4Kana;
        @SerializedName("address5")
        public String address5;
        @SerializedName("gyosyuCode1")
        public String gyosyuCode1;
        @SerializedName("gyosyuName1")
        public String gyosyuName1;
        @SerializedName("gyosyuCode2")
        public String gyosyuCode2;
        @SerializedName("gyosyuName3")
        public String gyosyuName3;
        @SerializedName("gyosyuName4")
        public String gyosyuName4;
        @SerializedName("gyosyuName5")
        public String gyosyuName5;
        @SerializedName("gyosyuName6")
        public String gyosyuName6;
        @SerializedName("gyosyuName7")
        public String gyosyuName7;
        @SerializedName("gyosyuName8")
        public String gyosyuName8;
        @SerializedName("gyosyuName9")
        public String gyosyuName9;
        @SerializedName("gyosyuName10")
        public String gyosyuName10;
        /**
         * longitude and latitude stay strings, so callers must parse them before any numeric use
         * and must handle null when a record lacks them.
         */
        @SerializedName("longitude")
        public String longitude;

        @SerializedName("latitude")
        public String latitude;
    }
}
