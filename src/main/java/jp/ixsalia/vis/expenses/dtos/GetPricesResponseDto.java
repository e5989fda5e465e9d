/*
 * Fare search result: a list of candidate routes, each with fare and charge prices, text
 * summaries, and an ordered list of segments giving lines and stations.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPricesResponseDto extends ResponseDto {

    @SerializedName("routes")
    public ArrayList<Price> routes;

    /**
     * One candidate. Its own routes list holds the segments along it, which is distinct from the
     * outer routes list that holds the candidates.
     */
    public static class Price {
        @SerializedName("index")
        public int index;
        @SerializedName("teiki")
        public String teiki;
        /**
         * The keys fare_price and charge_price use underscores, unlike the camelCase keys beside
         * them, and the field names match those keys exactly.
         */
        @SerializedName("fare_price")
        public double fare_price;

        @SerializedName("routes")
        public ArrayList<Routes> routes;
        @SerializedName("charge_price")
        public double charge_price;

        @SerializedName("assignDetailRoute")
        public String assignDetailRoute;
        @SerializedName("simpleRoute")
        public String simpleRoute;
        @SerializedName("viaList")
        public String viaList;
    }

    /**
     * One segment: the line color in two string forms, plus direction, type, line name, station
     * name and direction name.
     */
    public static class Routes {
        @SerializedName("lineColor")
        public String lineColor;
        @SerializedName("lineColorHex")
        public String lineColorHex;
        @SerializedName("direction")
        public String direction;
        @SerializedName("type")
        public String type;
        @SerializedName("lineName")
        public String lineName;
        @SerializedName("stationName")
        public String stationName;
        @SerializedName("directionName")
        public String directionName;
    }

}
