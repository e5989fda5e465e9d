/*
 * Turns a fetched approval form into the DTO used to post it. Each field of
 * GetApprovalCreateResponseDto is assigned to the same-named field of a new PostApprovalDto. Any
 * PostApprovalDto field not listed keeps its default value, so a field added to both classes must
 * also be added here.
 */
package jp.ixsalia.vis.expenses.utils;

import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostApprovalDto;

public class ApprovalUtil {
    public static PostApprovalDto getApprovalPostDto(GetApprovalCreateResponseDto dto) {
        PostApprovalDto res = new PostApprovalDto();
        res.id = dto.id;
        res.title = dto.title;
        res.note = dto.note;
        res.formId = dto.formId;
        res.status = dto.status;
        res.approvalRouteId = dto.approvalRouteId;
        res.approvalRoutes = dto.approvalRoutes;
        res.filingDate = dto.filingDate;
        res.deadlineDate = dto.deadlineDate;
        res.amount = dto.amount;
        res.departmentId = dto.departmentId;
        res.preliminaryId = dto.preliminaryId;
        res.applicationStatus = dto.applicationStatus;
        res.version = dto.version;
        res.rowVersion = dto.rowVersion;
        res.preliminary = dto.preliminary;
        res.maxExpenseCount = dto.maxExpenseCount;
        res.fields = dto.fields;
        res.body = dto.body;
        res.expenses = dto.expenses;

        // templateFormId and masterBaseDateId are assigned like the others; leaving either line
        // out would post that field's default value instead.
        res.templateFormId = dto.templateFormId;
        res.masterBaseDateId = dto.masterBaseDateId;

        return res;
    }
}
