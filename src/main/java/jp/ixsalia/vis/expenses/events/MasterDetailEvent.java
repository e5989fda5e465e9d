/*
 * Wraps a MasterDetailDto behind a getter, with a mutable fieldId that stays 0 until setFieldId is
 * called.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.MasterDetailDto;

public class MasterDetailEvent {
    /**
     * Not final, yet no setter exists, so it keeps the constructor's value.
     */
    private MasterDetailDto dto;
    private int fieldId;

    public MasterDetailEvent(MasterDetailDto dto) {
        this.dto = dto;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public MasterDetailDto getDto() {
        return dto;
    }
}
