/*
 * Holds a settings group header title and a drawableStart int, which stays 0 when the one-argument
 * constructor is used.
 */
package jp.ixsalia.vis.expenses.setting;

public class SettingGroup {
    public String title;
    public int drawableStart = 0;

    public SettingGroup(String aTitle) {
        title = aTitle;
    }

    public SettingGroup(String aTitle, int aDrawableStart) {
        title = aTitle;
        drawableStart = aDrawableStart;
    }
}
