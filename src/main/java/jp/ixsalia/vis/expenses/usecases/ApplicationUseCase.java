/*
 * Starts the server requests behind application forms: creating and recalculating forms, loading
 * details and workflow, saving, applying, deleting, taking back, withdrawing, looking up
 * applications for selected expenses, loading subsequent form info, fetching approval routes, and
 * uploading cache files. Each method creates its own ApiClient and an anonymous ApiAsyncTask.
 * doInBackground performs the HTTP call, and onFinish parses response.json and posts the DTO in an
 * event on the default EventBus, which is the only way results reach callers. Some methods post
 * NetworkProgressEvent(true) in onPreExecute and NetworkProgressEvent(false) in onFinish. Proxy
 * variants pass proxyUserCode as a separate map.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.ixsalia.vis.expenses.dtos.ApplicationFormDto_Delete;
import jp.ixsalia.vis.expenses.dtos.ApplicationTakebackDto;
import jp.ixsalia.vis.expenses.dtos.ApplicationWithdrawallDto;
import jp.ixsalia.vis.expenses.dtos.CacheFilesPostResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateRequestFirstDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationCreateResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApplicationSaveRequestDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalRouteResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetSelectApplicationDto;
import jp.ixsalia.vis.expenses.dtos.GetSubsequentFormResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.dtos.SelectedExpensesDto;
import jp.ixsalia.vis.expenses.events.ApplicationSaveEvent;
import jp.ixsalia.vis.expenses.events.ApplicationTakebackEvent;
import jp.ixsalia.vis.expenses.events.ApplicationWithdrawallEvent;
import jp.ixsalia.vis.expenses.events.ApplyApplicationEvent;
import jp.ixsalia.vis.expenses.events.CacheFilesPostEvent;
import jp.ixsalia.vis.expenses.events.CreateApplicationEvent;
import jp.ixsalia.vis.expenses.events.CreateCalcEvent;
import jp.ixsalia.vis.expenses.events.DeleteListApplicationResponseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationDetailEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalRouteEvent;
import jp.ixsalia.vis.expenses.events.GetSubsequentFormResponseEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.SelectedApplicationEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class ApplicationUseCase {

    /**
     * POSTs the detail DTO to get its approval routes, with no progress events, and posts the
     * result as GetApprovalRouteEvent.
     */
    public void getApplicationApprovalRoutes(final GetApplicationResponseDto dto) {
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

    /**
     * Posts to the same create endpoint with the same request type as getFormCreate, but without
     * progress events. The response is parsed as GetApplicationResponseDto and posted in
     * GetApplicationDetailEvent, so subscribers to detail events receive it.
     */
    public void getApplicationCreateDetail(final GetApplicationCreateRequestDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/create", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApplicationDetailEvent(ApiClient.convertFromJson(response.json, GetApplicationResponseDto.class)));
            }
        }.execute();
    }

    /**
     * The id goes in the URL path, and proxyUserCode is the only map entry. A null code is still
     * put into the map.
     */
    public void getApplicationDetail(final int application_id, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUserCode);
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v5/application/" + application_id, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApplicationDetailEvent(ApiClient.convertFromJson(response.json, GetApplicationResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Sends every identifier as a map entry instead of in the path, and the int id is stringified,
     * so 42 becomes "42". It posts the same GetApplicationDetailEvent as getApplicationDetail, so
     * a subscriber cannot tell the two apart.
     */
    public void getApplicationDetailWorkflow(final String tenant_id, final int application_id, final String proxyUserCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("TenantId", tenant_id);
        paras.put("ApplicationId", String.valueOf(application_id));
        paras.put("proxyUserCode", proxyUserCode);
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v5/application/workflow", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetApplicationDetailEvent(ApiClient.convertFromJson(response.json, GetApplicationResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Saves the form, bracketed by progress events. The response is parsed into
     * ApplicationSaveEvent.ApplicationIdResponseDto rather than the general ResponseDto used by
     * apply and deleteForm.
     */
    public void save(final GetApplicationSaveRequestDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/save", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                // Progress is switched off before the result event is posted, so a subscriber
                // reacting to the save sees the indicator already off.
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplicationSaveEvent(ApiClient.convertFromJson(response.json, ApplicationSaveEvent.ApplicationIdResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Submits the application on AsyncTask.THREAD_POOL_EXECUTOR, so it starts without waiting for
     * tasks queued with execute(), which share one serial executor.
     */
    public void apply(final GetApplicationResponseDto dto){
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/apply", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplyApplicationEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First-step form creation. It uses the same endpoint, progress bracketing and
     * CreateApplicationEvent as getFormCreate; only the request type differs,
     * GetApplicationCreateRequestFirstDto.
     */
    public void getFormCreateFirst(final GetApplicationCreateRequestFirstDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/create", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new CreateApplicationEvent(ApiClient.convertFromJson(response.json, GetApplicationCreateResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Both create methods post CreateApplicationEvent, so subscribers receive first-step and later
     * create responses as the same event type.
     */
    public void getFormCreate(final GetApplicationCreateRequestDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/create", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new CreateApplicationEvent(ApiClient.convertFromJson(response.json, GetApplicationCreateResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Recalculates the form from the current detail DTO. The response is parsed with the create
     * response type but delivered as CreateCalcEvent, a separate event type from creation.
     */
    public void getFormCalc(final GetApplicationResponseDto dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {
            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/calc", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new CreateCalcEvent(ApiClient.convertFromJson(response.json,GetApplicationCreateResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Deletes through the deleteall endpoint, run on the thread pool executor. It brackets the
     * request with progress events and posts DeleteListApplicationResponseEvent.
     */
    public void deleteForm(final ApplicationFormDto_Delete dto) {
        final ApiClient apiClient = new ApiClient();
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/deleteall", dto);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new DeleteListApplicationResponseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes back the application. proxyUsedrCode travels in a separate map passed to postWithToken
     * next to the DTO body, and a null code is still put into it.
     */
    public void takeback(final ApplicationTakebackDto dto, final String proxyUsedrCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUsedrCode);
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/takebackall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplicationTakebackEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }

        }.execute();
    }

    /**
     * Mirrors takeback: same progress bracketing, proxyUserCode map and ResponseDto parsing, but
     * against the withdrawall endpoint, posting ApplicationWithdrawallEvent.
     */
    public void withdrawall(final ApplicationWithdrawallDto dto, final String proxyUsedrCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUsedrCode);
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/withdrawall", dto, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new ApplicationWithdrawallEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Sends one SelectedExpensesDto through postWithToken. getSelectInfoFromExpense sends a list
     * through postWithToken2 to the same endpoint, and both post SelectedApplicationEvent.
     */
    public void getSelectInfo(final SelectedExpensesDto expensesDto, final String proxyUsedrCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUsedrCode);
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.postWithToken("https://expense.example//api/v5/application/getApplication", expensesDto, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                // The parsed DTO is posted without a null check, so subscribers must handle a null
                // result.
                GetSelectApplicationDto dto = ApiClient.convertFromJson(response.json, GetSelectApplicationDto.class);
                EventBus.getDefault().post(new SelectedApplicationEvent(dto));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests application info for a single selected expense.
     * @param dto
     * @param proxyUsedrCode
     */
    public void getSelectInfoFromExpense(final SelectedExpensesDto dto, final String proxyUsedrCode) {
        // Wraps the single DTO in an immutable one-element list, so the single and list cases
        // share one request path.
        getSelectInfoFromExpense(Collections.singletonList(dto), proxyUsedrCode);
    }

    /**
     * Requests application info for a list of selected expenses.
     * @param expensesDtos
     * @param proxyUsedrCode
     */
    public void getSelectInfoFromExpense(final List<SelectedExpensesDto> expensesDtos, final String proxyUsedrCode) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("proxyUserCode", proxyUsedrCode);
        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                // No empty-list check is made before the request is sent.
                return apiClient.postWithToken2("https://expense.example//api/v5/application/getApplication", expensesDtos, paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                GetSelectApplicationDto dto = ApiClient.convertFromJson(response.json, GetSelectApplicationDto.class);
                EventBus.getDefault().post(new SelectedApplicationEvent(dto));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads follow-up form info. The int id becomes the managementFormId map entry, so 7 is sent
     * as "7".
     */
    public void getSubsequentForm(int managementFormId) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("managementFormId", String.valueOf(managementFormId));
        new ApiAsyncTask() {

            @Override
            protected void onPreExecute() {
                EventBus.getDefault().post(new NetworkProgressEvent(true));
            }

            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://expense.example//api/v5/application/subsequentinfo", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new NetworkProgressEvent(false));
                EventBus.getDefault().post(new GetSubsequentFormResponseEvent(ApiClient.convertFromJson(response.json, GetSubsequentFormResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Uploads the file at the given path to the cache files endpoint.
     * @param filePath
     */
    public void cacheFilesPost(String filePath) {
        final ApiClient apiClient = new ApiClient();
        // This final copy lets the anonymous task read the path in both doInBackground and
        // onFinish.
        final String filePathTmp = filePath;

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                // postImage receives the path, not the file contents, so the file must still exist
                // when the background task runs, not only when cacheFilesPost is called.
                return apiClient.postImage("https://expense.example//api/CacheFiles/Post", filePathTmp);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                // The path is posted alongside the parsed result so subscribers can tell which
                // file the response belongs to.
                EventBus.getDefault().post(new CacheFilesPostEvent(ApiClient.convertFromJson(response.json, CacheFilesPostResponseDto.class), filePathTmp));
            }
        }.execute();
    }
}
