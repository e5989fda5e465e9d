/*
 * Sends the proxy-approval screen's server requests and reports each result as an event on the
 * default EventBus. Each method starts an anonymous ApiAsyncTask whose doInBackground sends one
 * authenticated request and whose onFinish converts the response's json into a DTO and posts it.
 * The two list methods copy the request's search criteria onto their result DTO. The user-list
 * methods query the approval proxyusers endpoint. approvalAction chooses an endpoint from an
 * Enums.ApprovalAction value and brackets its POST with NetworkProgressEvent on and off. The api
 * field is the only state: approvalAction writes it and then copies it into a per-call final
 * local.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.constants.Enums;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovalPendingListDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyApprovedListDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostApproveMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeApproveEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApprovalPendingListEvent;
import jp.ixsalia.vis.expenses.events.GetProxyApprovedListEvent;
import jp.ixsalia.vis.expenses.events.GetProxyUserEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 代行承認
 */
public class ProxyApprovalUseCase {

    /**
     * Holds the endpoint most recently chosen by approvalAction. It starts empty, and
     * approvalAction is the only method that writes it.
     */
    private String api = "";

    /**
     * 代行承認機能（対象一覧）
     */
    public void getProxyApprovalPendingList(final HashMap<String, String> paras) {
        final ApiClient apiClient = new ApiClient();

        new ApiAsyncTask() {

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // The caller's paras map is both the query and the source of the criteria copied
                // in onFinish, so it should stay unchanged after this call.
                return apiClient.getWithToken("https://app.example//api/v5/approval/wf/proxy-unapproved-applications", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyApprovalPendingListDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyApprovalPendingListDto.class);
                // Copies the criteria onto a non-null result. searchType, proxyUserCode and
                // jibunMode become null when missing from paras, while searchWord is overwritten
                // only when present; for example, paras {jibunMode=X} sets dto.jibunMode to X and
                // leaves dto.searchWord as parsed.
                if (dto != null) {
                    dto.searchType = paras.get("searchType");
                    String searchWord = paras.get("searchWord");
                    if (searchWord != null) {
                        dto.searchWord = searchWord;
                    }
                    dto.proxyUserCode = paras.get("proxyUserCode");
                    // Only this list carries jibunMode; getProxyApprovedList does not copy it.
                    dto.jibunMode = paras.get("jibunMode");
                }
                // Posted even when conversion yields null.
                EventBus.getDefault().post(new GetProxyApprovalPendingListEvent(dto));
            }
        }.execute();
    }

    /**
     * 代行承認機能（対象一覧）
     */
    public void getProxyApprovedList(final HashMap<String, String> paras) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Uses the approving-applications endpoint and stamps the same criteria as the
                // pending list, except jibunMode.
                return apiClient.getWithToken("https://app.example//api/v5/approval/wf/proxy-approving-applications", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyApprovedListDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyApprovedListDto.class);
                if (dto != null) {
                    dto.searchType = paras.get("searchType");
                    String searchWord = paras.get("searchWord");
                    if (searchWord != null) {
                        dto.searchWord = searchWord;
                    }
                    dto.proxyUserCode = paras.get("proxyUserCode");
                }
                EventBus.getDefault().post(new GetProxyApprovedListEvent(dto));
            }
        }.execute();

    }

    /**
     * 代行ユーザー一覧検索
     */
    public void getProxyUserList() {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // An empty searchWord requests the unfiltered list; the result uses the same
        // GetProxyUserEvent as searchProxyUser.
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.getWithToken("https://app.example//api/v5/approval/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyUserResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyUserResponseDto.class);
                EventBus.getDefault().post(new GetProxyUserEvent(dto));
            }
        }.execute();
    }

    /**
     * 代行ユーザー一覧検索
     */
    public void searchProxyUser(String searchWord) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", searchWord);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Sends the search word to the approval proxyusers endpoint, not the application
                // one used elsewhere.
                return apiClient.getWithToken("https://app.example//api/v5/approval/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyUserResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyUserResponseDto.class);
                EventBus.getDefault().post(new GetProxyUserEvent(dto));
            }
        }.execute();
    }


    /**
     * 承認・否認・差戻 取戻
     */
    public void approvalAction(final PostApproveMultiRequestDto dto, final Enums.ApprovalAction type, final String proxyUserCode) {

        // The endpoint is chosen from the action before the task starts, and doInBackground sends
        // to the endpoint captured for this call.
        final HashMap<String, String> paras = new HashMap<>();
        final ApiClient apiClient = new ApiClient();
        // Only takeback puts proxyUserCode into paras. For example, type takeback with
        // proxyUserCode U1 posts to .../Approval/takeback with paras {proxyUserCode=U1}, while
        // approvalall posts to .../approval/approval with the dto alone.
        switch (type) {
            case approvalall:
                api = "https://app.example//api/v5/approval/approval";
                break;
            case denialall:
                api = "https://app.example//api/v5/Approval/denialall";
                break;
            case remandall:
                api = "https://app.example//api/v5/Approval/remandall";
                break;
            case takeback:
                api = "https://app.example//api/v5/Approval/takeback";
                paras.put("proxyUserCode", proxyUserCode);
                break;
            default:
                break;
        }
        final String actionApi = api;

        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                // Progress is turned on in onPreExecute, on the main thread, before the background
                // request starts.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // paras is filled only for takeback, so the three-argument overload is used just
                // in that case and the other actions post only the body.
                if (type == Enums.ApprovalAction.takeback) {
                    return apiClient.postWithToken(actionApi, dto, paras);
                } else {
                    return apiClient.postWithToken(actionApi, dto);
                }
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // All four actions report through one ChangeApproveEvent, so the event type alone
                // does not say which action finished; progress is cleared before the result is
                // posted.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                EventBus.getDefault().post(new ChangeApproveEvent(res));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
