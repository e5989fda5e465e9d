/*
 * Holds a list of ICItem settings under the JSON key items, starting empty.
 */
package jp.ixsalia.vis.expenses.dtos;

import java.util.ArrayList;
import java.util.List;

import jp.ixsalia.vis.expenses.setting.ICItem;

public class GetDataConnectSettingDto {
    List<ICItem> items = new ArrayList<>();
}
