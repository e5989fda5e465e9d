/*
 * Carries a GetSearchSettingMasterResponseDto plus a mutable fieldId that callers set after
 * construction through setFieldId.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetSearchSettingMasterResponseDto;

public class GetSearchSettingMasterEvent {
    public final GetSearchSettingMasterResponseDto responseDto;
    /**
     * Stays 0 until setFieldId is called, since the constructor leaves it untouched.
     */
    private int fieldId;

    public GetSearchSettingMasterEvent(GetSearchSettingMasterResponseDto responseDto) {
        this.responseDto = responseDto;
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }
}
