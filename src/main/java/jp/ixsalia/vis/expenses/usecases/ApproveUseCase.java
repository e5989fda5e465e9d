/*
 * Sends single and bulk approval actions, loads approval details and return steps, and
 * recalculates and saves application forms. Each call runs a one-shot ApiAsyncTask: doInBackground
 * calls a fresh ApiClient, and onFinish converts the JSON reply into a dto and posts it on the
 * default EventBus. Results reach callers only as events: ChangeApproveEvent for actions,
 * GetApprovalDetailEvent for details, and separate events for calc, save and remand selection.
 * Most methods wrap the request in a NetworkProgressEvent true and false pair. Methods that choose
 * an endpoint by action write the shared api field, then copy it into a final local that the task
 * reads.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRemandSelectResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalSaveDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostApprovalDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostApproveRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApprovalSaveEvent;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.CreateApprovalCalcEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRemandSelectEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.SaveWithCalcResponseEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class ApproveUseCase {

    /**
     * Holds the endpoint chosen by each action switch. Each action copies it before starting its
     * task.
     */
    private String api = "";

    /**
     * 処理実行
     * @param dto
     */
    public void approvalAction(final PostApproveMultiRequestDto dto, Enums.ApprovalAction action) {
        final ApiClient apiClient = new ApiClient();

        // Approve, deny and remand map to their bulk "all" endpoints, and takeback maps to the
        // takeback endpoint. An action with no case keeps the endpoint an earlier call stored in
        // api.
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

        // The task reads this copy, not the field, so a later call on this instance that
        // overwrites api does not change where this request goes.
        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                // The progress event is posted before the background request starts and cleared at
                // the start of onFinish, so the two always come in a pair per call.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(actionApi, dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        // Bulk actions run on THREAD_POOL_EXECUTOR, so they do not wait behind the serial
        // execute() queue used by the detail, calc and save methods.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same endpoint choice as approvalAction, but it also sends proxyUserCode through the
     * three-argument postWithToken.
     */
    public void approvalActionWF(final PostApproveMultiRequestDto dto, Enums.ApprovalAction action, String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        // The map holds only proxyUserCode. A null code is stored as a null value, since HashMap
        // permits it.
        final HashMap<String,String> parms = new HashMap<String,String>();
        parms.put("proxyUserCode",proxyUserCode);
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

        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                // The three-argument overload carries parms alongside the body dto.
                return apiClient.postWithToken(actionApi, dto,parms);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 取戻しアクション
     * @param dto
     * @param proxyUserCode
     */
    public void takebackAction(final PostApproveMultiRequestDto dto, String proxyUserCode) {
        // The takeback endpoint is fixed, so this method neither reads nor writes api.
        // proxyUserCode travels as the only parameter.
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> params = new HashMap<String,String>();
        params.put("proxyUserCode",proxyUserCode);

        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://api.service.example//api/v5/Approval/takeback", dto,params);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 申請状況 処理実行
     * @param dto
     */
    public void getApproval(final PostApprovalDto dto, Enums.ApprovalAction action) {

        final ApiClient apiClient = new ApiClient();

        // Unlike the bulk methods, approve, deny and remand map to single-application endpoints.
        // Takeback still uses the same takeback endpoint as the bulk methods.
        switch (action) {
            case approvalall:
                //* 承認
                api = "https://api.service.example//api/v5/approval/approval";
                break;
            case denialall:
                //* 否認
                api = "https://api.service.example//api/v5/Approval/denial";
                break;
            case remandall:
                //* 差し戻し
                api = "https://api.service.example//api/v5/Approval/remand";
                break;

            case takeback:
                //* 取戻し
                api = "https://api.service.example//api/v5/Approval/takeback";
                break;
        }

        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(actionApi, dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        // Started with execute(), so unlike the bulk actions this request runs on AsyncTask's
        // serial executor and waits behind other serially queued tasks.
        task.execute();
    }

    /**
     * Same endpoint choice as getApproval, with stepOrder sent as a decimal string under
     * "steporder". For example, stepOrder 2 is sent as "2".
     */
    public void getApprovalRemSelect(final PostApprovalDto dto, Enums.ApprovalAction action, int stepOrder) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> parms = new HashMap<String,String>();
        parms.put("steporder",Integer.toString(stepOrder));
        switch (action) {
            case approvalall:
                //* 承認
                api = "https://api.service.example//api/v5/approval/approval";
                break;
            case denialall:
                //* 否認
                api = "https://api.service.example//api/v5/Approval/denial";
                break;
            case remandall:
                //* 差し戻し
                api = "https://api.service.example//api/v5/Approval/remand";
                break;

            case takeback:
                //* 取戻し
                api = "https://api.service.example//api/v5/Approval/takeback";
                break;
        }

        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(actionApi, dto,parms);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        // Runs serially through execute(), like getApproval.
        task.execute();
    }
    /**
     * GET Approval Form
     */
    public void getFormApproval(int Id) {
        // Id is appended to the path, so Id 42 requests a path ending in /Approval/42. Null is
        // passed in place of a parameter map.
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/Approval/" + Id, null);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                // This posts the same GetApprovalDetailEvent as getFormPendingApproval and
                // getApprovalDetailWorkflow, so the event type alone does not show which method
                // fetched the detail.
                EventBus.getDefault().post(new GetApprovalDetailEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalCreateResponseDto.class)));
            }
        };
        task.execute();
    }

    /**
     * 未処理の承認申請データの取得
     * @param Id
     * @param proxyUserCode
     */
    public void getFormPendingApproval(int Id, String proxyUserCode) {
        // Same request as getFormApproval, plus proxyUserCode in the parameter map.
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> paras = new HashMap<String, String>();
        paras.put("proxyUserCode",proxyUserCode);
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/Approval/" + Id, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new GetApprovalDetailEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalCreateResponseDto.class)));
            }
        };
        task.execute();
    }

    /**
     * 承認詳細画面の申請データを取得する
     * @param TenantId
     * @param Id
     * @param proxyUserCode
     */
    public void getApprovalDetailWorkflow(String TenantId, int Id, String proxyUserCode) {
        // Sends the tenant, the application id as a decimal string and proxyUserCode to the
        // workflow endpoint. For example, Id 7 goes out as ApplicationId "7".
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> paras = new HashMap<String, String>();
        paras.put("TenantId",TenantId);
        paras.put("ApplicationId",String.valueOf(Id));
        paras.put("proxyUserCode",proxyUserCode);
        // This task overrides no onPreExecute and posts no progress event in onFinish, so this
        // detail fetch shows no NetworkProgressEvent, unlike the other two detail loaders.
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/approval/workflow", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApprovalDetailEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalCreateResponseDto.class)));
            }
        };
        task.execute();
    }

    /**
     * 計算用
     * @param dto
     */
    public void getFormCalc(final GetApprovalCreateResponseDto dto) {
        // Posts the whole form dto to the calc endpoint and parses the reply back into the same
        // GetApprovalCreateResponseDto type, which CreateApprovalCalcEvent carries.
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/v5/Approval/calc", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new CreateApprovalCalcEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalCreateResponseDto.class)));
            }
        };
        // execute() puts calc, save and detail fetches on one serial queue. A save started after a
        // calc therefore runs only once the calc request has finished.
        task.execute();
    }

    /**
     * 計算保存用
     * @param dto
     */
    public void saveWithCalc(final GetApprovalCreateResponseDto dto) {
        // Same shape as getFormCalc, but on the savewithcalc endpoint, answering with
        // SaveWithCalcResponseEvent, so calc subscribers do not receive save replies.
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/v5/approval/savewithcalc", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new SaveWithCalcResponseEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalCreateResponseDto.class)));
            }
        };
        task.execute();
    }

    /**
     * 保存(添付ファイル付き)
     */
    public void save(final GetApprovalCreateResponseDto dto, final ArrayList<AttachmentFileDto> attachmentFiles) {
        // Uses the postWithToken overload that also takes the attachment list, against the
        // application savewithattachment endpoint rather than an approval one. The reply is parsed
        // as GetApprovalSaveDto.
        final ApiClient apiClient = new ApiClient();
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://api.service.example//api/v5/application/savewithattachment",
                        dto, attachmentFiles);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApprovalSaveEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalSaveDto.class)));
            }
        };
        task.execute();
    }
    /**
     * 戻し先選択後に、詳細画面へ戻す
     * @param Id
     * @param proxyUserCode
     */
    public void selectRemand(Integer Id, String proxyUserCode) {
        // Integer.toString unboxes Id, so a null Id throws NullPointerException before any task is
        // created. The id is sent under the lowercase key "id" together with proxyUserCode.
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> paras = new HashMap<String, String>();
        paras.put("id",Integer.toString(Id));
        paras.put("proxyUserCode",proxyUserCode);
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/v5/Approval/wf/returnsteps", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                // The returnsteps reply is parsed as GetApprovalRemandSelectResponseDto and
                // delivered through GetApprovalRemandSelectEvent.
                EventBus.getDefault().post(new GetApprovalRemandSelectEvent(ApiClient.convertFromJson(response.json,
                        GetApprovalRemandSelectResponseDto.class)));
            }
        };
        task.execute();
    }
    /**
     * 申請状況 処理実行 ver.2
     * @param dto
     */
    public void approvalAction2(final PostApproveRequestDto dto, Enums.ApprovalAction action) {
        final ApiClient apiClient = new ApiClient();

        // Takes a single PostApproveRequestDto and maps only approve, deny and remand. Takeback,
        // or any other action, leaves api as an earlier call set it.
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

        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            // Empty, so this method and approvalActionWF2 post no NetworkProgressEvent before or
            // after the request.
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(actionApi, dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        // Parallel executor, as with the other action methods that pick a bulk endpoint.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Combines approvalAction2's three-way endpoint choice with approvalActionWF's proxyUserCode
     * parameter.
     */
    public void approvalActionWF2(final PostApproveRequestDto dto, Enums.ApprovalAction action, String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String,String> parms = new HashMap<String,String>();
        parms.put("proxyUserCode",proxyUserCode);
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

        final String actionApi = api;
        ApiAsyncTask task = new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken(actionApi, dto, parms);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new ChangeApproveEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
