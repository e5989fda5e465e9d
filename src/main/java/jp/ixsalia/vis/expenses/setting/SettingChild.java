/*
 * Holds one settings row: a display title, a check flag that starts false, and a row type that the
 * constructor overwrites from its no_group default.
 */
package jp.ixsalia.vis.expenses.setting;

import jp.ixsalia.vis.expenses.constants.Enums;

public class SettingChild {
    public String title = "";
    public boolean check = false;
    public Enums.SettingRowType settingRowType =   Enums.SettingRowType.no_group;

    public SettingChild(String aTitle, Enums.SettingRowType aIndex) {
        title = aTitle;
        settingRowType = aIndex;
    }
}
