/*
 * Carries a department response plus a fieldId. fieldId has only a setter, so it is assigned after
 * construction and stays 0 until then.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;

public class DetailDepartmentEvent {
    public final GetDepartmentResponseDto responseDto;
    private int fieldId;

    public DetailDepartmentEvent(GetDepartmentResponseDto responseDto) {
        this.responseDto = responseDto;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }
}
