package jp.ixsalia.vis.expenses.views.classes;

/**
 * One choice of the radio list: its display name and whether it is checked.
 */
public class RadioItem {
    private int id;
    private String dispName;
    private boolean checked;

    public RadioItem(int id, String dispName) {
        this.id = id;
        this.dispName = dispName;
    }

    public String getDispName() {
        return dispName;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
