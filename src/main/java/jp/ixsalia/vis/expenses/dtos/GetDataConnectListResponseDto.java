/*
 * Maps the data-connect list response: an info summary and DataConnectItem rows that add a service
 * type and amount to the home-list item.
 */
package jp.ixsalia.vis.expenses.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDataConnectListResponseDto extends GetHomeListResponseDto {

    /**
     * Info resolves to the inherited GetHomeListResponseDto.Info, since this class declares no
     * Info of its own.
     */
    @SerializedName("info")
    public Info info;

    @SerializedName("data")
    public ArrayList<DataConnectItem> data;


    public static class DataConnectItem extends GetHomeListResponseDto.HomeListItem implements Serializable
    {
        @SerializedName("serviceType")
        public int serviceType;

        @SerializedName("amount")
        public double amount;

    }
}
