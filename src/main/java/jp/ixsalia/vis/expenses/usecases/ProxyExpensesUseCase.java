/*
 * Sends the proxy-expense screen's server requests, using the same ApiAsyncTask-plus-EventBus
 * pattern as the other use cases. Each method sends one authenticated GET or POST in
 * doInBackground, and onFinish converts the response's json into a DTO and posts it wrapped in an
 * event. Apart from the expense list, every request goes to an application endpoint: proxy users,
 * withdrawal, take-back, detail, apply and approval routes. withdrawall, takeback and apply post
 * NetworkProgressEvent(true) before their request and NetworkProgressEvent(false) after it, and
 * apply alone runs on THREAD_POOL_EXECUTOR. The class has no fields.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetProxyUserResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.GetProxyExpenseListEvent;
import jp.ixsalia.vis.expenses.events.GetProxyUserEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 代行経費
 */
public class ProxyExpensesUseCase {

    /**
     * 代行経費一覧取得
     */
    public void getProxyExpensesList(final HashMap<String, String> paras) {
        // The caller's paras map serves as the query and is read again in onFinish.
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.getWithToken("https://app.example//api/v5/expense/wf/proxyexpenses", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // The DTO may be null; the event below is posted either way.
                GetExpenseListResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetExpenseListResponseDto.class);
                if (dto != null) {
                    // Only searchType is copied onto the result, and it becomes null when paras
                    // has no searchType. Unlike the application and approval lists, searchWord and
                    // proxyUserCode are not set on this DTO.
                    dto.searchType = paras.get("searchType");
                    String searchWord = paras.get("searchWord");
                }
                EventBus.getDefault().post(new GetProxyExpenseListEvent(dto));
            }
        }.execute();
    }


    /**
     * 代行ユーザー一覧検索
     */
    public void getProxyUserList() {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Proxy users are fetched from the application proxyusers endpoint with an empty
                // search word.
                return apiClient.getWithToken("https://app.example//api/v5/application/wf/proxyusers", paras);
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
                // Shares the endpoint and the GetProxyUserEvent with getProxyUserList; only the
                // search word differs.
                return apiClient.getWithToken("https://app.example//api/v5/application/wf/proxyusers", paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetProxyUserResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetProxyUserResponseDto.class);
                EventBus.getDefault().post(new GetProxyUserEvent(dto));
            }
        }.execute();

    }

    /**
     * 申請取下
     */
    public void withdrawall(final ApplicationWithdrawallDto dto, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The proxy user code goes as a query parameter beside the withdrawal body.
        paras.put("proxyUserCode", proxyUserCode);

        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the request, so the indicator shows while the
                // background call is in flight.
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://app.example//api/v5/application/withdrawall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // Progress is cleared before ApplicationWithdrawallEvent is posted.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                EventBus.getDefault().post(new ApplicationWithdrawallEvent(res));
            }
        }.execute();
    }

    /**
     * 申請書取戻
     */
    public void takeback(final ApplicationTakebackDto dto, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // Same shape as withdrawall, but the request goes to takebackall and the result is
        // reported as ApplicationTakebackEvent.
        paras.put("proxyUserCode", proxyUserCode);
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.postWithToken("https://app.example//api/v5/application/takebackall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto res = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                EventBus.getDefault().post(new ApplicationTakebackEvent(res));
            }
        }.execute();
    }

    /**
     * 申請書詳細取得
     */
    public void getApplicationDetail(final int applicationId) {
        final ApiClient apiClient = new ApiClient();

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // This version takes no proxy user code and passes null as the query map; an id of
                // 7 requests .../api/v5/application/7.
                return apiClient.getWithToken("https://app.example//api/v5/application/" + applicationId, null);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetApplicationResponseDto dto = ApiClient.convertFromJson(httpResponse.json, GetApplicationResponseDto.class);
                EventBus.getDefault().post(new GetApplicationDetailEvent(dto));
            }
        }.execute();
    }

    /**
     * 新規申請書申請
     */
    public void apply(final GetApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Posts to applywithattachment through an overload whose third argument is an
                // attachment list, here always empty, rather than a query map.
                return apiClient.postWithToken("https://app.example//api/v5/application/applywithattachment", dto, new ArrayList<AttachmentFileDto>());
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                // Progress is turned off before ApplyApplicationEvent is posted with the converted
                // response.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                ResponseDto response = ApiClient.convertFromJson(httpResponse.json, ResponseDto.class);
                EventBus.getDefault().post(new ApplyApplicationEvent(response));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 承認経路取得
     */
    public void getApplicationApprovalRoutes(final GetApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                // Posts the whole application dto to approvalRoutes with no progress events and
                // AsyncTask's default serial execution.
                return apiClient.postWithToken("https://app.example//api/v5/application/approvalRoutes", dto);
            }

            @Override
            protected void onFinish(HttpResponse httpResponse) {
                GetApprovalRouteResponseDto response = ApiClient.convertFromJson(httpResponse.json, GetApprovalRouteResponseDto.class);
                EventBus.getDefault().post(new GetApprovalRouteEvent(response));
            }
        }.execute();
    }
}
