/*
 * Starts server requests for agent approval or skip work: listing pending items, finding proxy
 * users, withdrawing, taking back, loading detail, applying, and fetching approval routes. Each
 * method builds its own ApiClient and an anonymous ApiAsyncTask. The task's doInBackground makes
 * the HTTP call, and its onFinish parses response.json into a DTO and posts it in an event on the
 * default EventBus. Callers therefore return at once and receive results only by subscribing.
 * Methods that change data post NetworkProgressEvent(true) in onPreExecute and
 * NetworkProgressEvent(false) in onFinish. No state is shared between calls.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetAgentApprovalOrSkipResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalOrSkipListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.GetAgentApprovalOrSkipEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalOrSkipListEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class AgentApprovalorSkipUseCase {
    /**
     * Fetches agent approval or skip items with the caller's query map. The same map is sent with
     * the request and read again in onFinish.
     */
    public void getApprovalOrSkipList(final HashMap<String, String> paras) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v4/skip/wf/agent-approval-or-skip", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                GetApprovalOrSkipListResponseDto responseDto = ApiClient.convertFromJson(response.json, GetApprovalOrSkipListResponseDto.class);
                // The null check shows convertFromJson can yield null. The event is still posted
                // with that null, so subscribers must handle a missing DTO.
                if (responseDto != null){
                    // Copies the query back onto the result so subscribers know which search
                    // produced it. searchType and proxyUserCode are assigned even when the map
                    // lacks them, which leaves them null.
                    responseDto.searchType = paras.get("searchType");
                    String searchWord = paras.get("searchWord");
                    // searchWord is copied only when the caller supplied one; otherwise the value
                    // parsed from JSON is kept.
                    if (searchWord != null){
                        responseDto.searchWord = searchWord;
                    }
                    responseDto.proxyUserCode = paras.get("proxyUserCode");
                }
                EventBus.getDefault().post(new GetApprovalOrSkipListEvent(responseDto));

            }
        }.execute();
    }

    /**
     * Queries the same proxyusers endpoint as searchAgent, with searchWord set to the empty
     * string. Both methods post GetAgentApprovalOrSkipEvent, so subscribers cannot tell which call
     * produced a result.
     */
    public void getAgentList() {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v4/skip/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetAgentApprovalOrSkipEvent(ApiClient.convertFromJson(response.json, GetAgentApprovalOrSkipResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Filters proxy users by searchKey. A null key is put into the map as null and handed on to
     * getWithToken.
     */
    public void searchAgent(String searchKey) {
        final String searchWord = searchKey;
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", searchWord);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v4/skip/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetAgentApprovalOrSkipEvent(ApiClient.convertFromJson(response.json, GetAgentApprovalOrSkipResponseDto.class)));
            }
        }.execute();
    }

    /**
     * POSTs the DTO to withdraw. Progress goes on in onPreExecute, before the background call
     * starts. In onFinish it goes off before the parsed ResponseDto is posted, so subscribers see
     * the indicator off first.
     */
    public void withdrawall(final ApplicationWithdrawallDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/withdrawall", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplicationWithdrawallEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Same sequence as withdrawall, but against the takebackall endpoint, posting
     * ApplicationTakebackEvent. Unlike ApplicationUseCase.takeback, no proxyUserCode map is sent.
     */
    public void takeback(final ApplicationTakebackDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/takebackall", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplicationTakebackEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }

        }.execute();
    }

    /**
     * Appends the id to the URL path, so an id of 15 makes the path end in /15. A null query map
     * is passed, and no progress events are posted.
     */
    public void getApplicationDetail(final int application_id) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v5/application/" + application_id, null);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApplicationDetailEvent(ApiClient.convertFromJson(response.json, GetApplicationResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Submits a proxy application through the with-attachment endpoint, sending an empty
     * attachment list. executeOnExecutor puts it on AsyncTask's shared thread pool, so it does not
     * wait behind tasks started with execute(), which share one serial executor.
     */
    public void apply(final GetProxyApplicationResponseDto dto){
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/applywithattachment", dto, new ArrayList<AttachmentFileDto>());
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplyApplicationEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * POSTs the proxy application DTO to get its approval routes, with no progress events. The
     * parsed result reaches subscribers as GetApprovalRouteEvent.
     */
    public void getApplicationApprovalRoutes(final GetProxyApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/approvalRoutes", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApprovalRouteEvent(ApiClient.convertFromJson(response.json, GetApprovalRouteResponseDto.class)));
            }
        }.execute();
    }
}
