/*
 * Fetches the lists of pending and in-progress approvals, and sends approve, deny, remand or
 * take-back requests. Each call runs a one-shot ApiAsyncTask: doInBackground calls a fresh
 * ApiClient, and onFinish converts the JSON reply and posts it on the default EventBus. These
 * methods return nothing. Callers must subscribe to the list events or to ChangeApproveEvent to
 * see results. The two action methods share the api field: the switch writes it, then a final
 * local copy feeds the task.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetApprovalPendingListDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovedListDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalPendingListEvent;
import jp.ixsalia.vis.expenses.events.GetApprovedListEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class ApprovalPendingUseCase {

    /**
     * Holds the endpoint chosen by the action switch in approvalAction and approvalAction2.
     * Each of them copies it before starting its task.
     */
    private String api = "";

    /**
     * 待処理一覧取得
     * @param paras
     */
    public void getApprovalPendingList(final HashMap<String,String> paras) {
        // The anonymous task captures the paras map and reads it again in onFinish after the
        // request, so any change made to the map meanwhile shows up in the posted dto.
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/approval/wf/unapproved-applications", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                // The null check covers a reply that converts to no object, but the event below is
                // posted either way, so GetApprovalPendingListEvent subscribers can receive null.
                GetApprovalPendingListDto dto = ApiClient.convertFromJson(response.json, GetApprovalPendingListDto.class);
                if (dto != null) {
                    // The search settings are copied from the request into the result so
                    // subscribers know which query this reply answers. searchWord is overwritten
                    // only when the caller supplied one; otherwise the parsed value stays.
                    dto.searchType = paras.get("searchType");
                    String check = paras.get("searchWord");
                    if(check != null) {
                        dto.searchWord = paras.get("searchWord");
                    }
                    dto.proxyUserCode = paras.get("proxyUserCode");
                    // jibunMode must be present as a decimal string, for example "1" becomes 1.
                    // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                    // value.
                    dto.jibunMode = Integer.valueOf(paras.get("jibunMode"));
                }
                EventBus.getDefault().post(new GetApprovalPendingListEvent(dto));
            }
        };
        // execute() uses AsyncTask's serial executor, so this fetch waits behind other tasks
        // started with execute().
        task.execute();
    }

    /**
     * Same flow as getApprovalPendingList, against the approving-applications endpoint and posting
     * GetApprovedListEvent. Unlike that method, it copies no jibunMode.
     */
    public void getApprovedList(final HashMap<String,String> paras) {
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/approval/wf/approving-applications", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                GetApprovedListDto dto = ApiClient.convertFromJson(response.json, GetApprovedListDto.class);
                if (dto != null) {
                    dto.searchType = paras.get("searchType");
                    String check = paras.get("searchWord");
                    if(check != null) {
                        dto.searchWord = paras.get("searchWord");
                    }
                    dto.proxyUserCode = paras.get("proxyUserCode");
                }
                EventBus.getDefault().post(new GetApprovedListEvent(dto));
            }
        };
        task.execute();
    }

    /**
     * 処理実行
     * @param dto
     */
    public void approvalAction(final PostApproveMultiRequestDto dto, Enums.ApprovalAction action) {
        final ApiClient apiClient = new ApiClient();

        // Each of the four actions maps to its bulk endpoint. An action with no case here leaves
        // api at whatever an earlier call on this instance stored.
        switch (action) {
            case approvalall:
                //* 承認
                api = "https://api.service.example//api/v5/Approval/approvalall";
                break;
            case denialall:
                //* 否認
                api = "https://api.service.example//api/v5/Approval/denialall";
                break;
            case remandall:
                //* 差し戻し
                api = "https://api.service.example//api/v5/Approval/remandall";
                break;

            case takeback:
                //* 取戻し
                api = "https://api.service.example//api/v5/Approval/takeback";
                break;
        }

        // doInBackground reads this copy rather than the field, so another call on this instance
        // that rewrites api cannot redirect this request.
        final String endpoint = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                // Progress is switched on here and off at the start of onFinish, so each call
                // posts one true and one false event.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(endpoint, dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        // THREAD_POOL_EXECUTOR lets action posts run in parallel instead of queuing behind the
        // serial execute() list fetches.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 申請状況 処理実行
     * @param dto
     */

    public void approvalAction2(final PostApproveRequestDto dto, Enums.ApprovalAction action) {
        final ApiClient apiClient = new ApiClient();

        // Only approve, deny and remand are mapped. Takeback, or any other action, keeps the
        // endpoint api held from an earlier call.
        switch (action) {
            case approvalall:
                //* 承認
                api = "https://api.service.example//api/v5/Approval/approvalall";
                break;
            case denialall:
                //* 否認
                api = "https://api.service.example//api/v5/Approval/denialall";
                break;
            case remandall:
                //* 差し戻し
                api = "https://api.service.example//api/v5/Approval/remandall";
                break;
        }

        final String endpoint = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            // onPreExecute is empty and onFinish posts no progress event, so this method shows no
            // NetworkProgressEvent at all.
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(endpoint, dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
