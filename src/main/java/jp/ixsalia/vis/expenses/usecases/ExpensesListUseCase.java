/*
 * Loads lists of expenses, applications, approvals, self entries and data-connect entries, and
 * deletes expenses or data-connect entries in bulk, reporting every outcome on the default
 * EventBus. Each method starts its own ApiAsyncTask on AsyncTask.THREAD_POOL_EXECUTOR, so several
 * requests can be in flight at once and their events may arrive in any order. So that subscribers
 * can match a result to its request, the list loaders copy searchType from the request map onto
 * the parsed DTO before posting. The application and approval loaders also copy searchWord. The
 * bulk deletes bracket their request with NetworkProgressEvent true and false and post
 * ChangeExpenseEvent.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.GetApplicationListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetApprovalListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetDataConnectListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetSelfListResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PostDataMultiRequest;
import jp.ixsalia.vis.expenses.dtos.PostExpenseMultiRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.events.ChangeExpenseEvent;
import jp.ixsalia.vis.expenses.events.GetApplicationListEvent;
import jp.ixsalia.vis.expenses.events.GetApprovalListEvent;
import jp.ixsalia.vis.expenses.events.GetDataConnectListEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseListEvent;
import jp.ixsalia.vis.expenses.events.GetSelfListEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 経費一覧
 */
public class ExpensesListUseCase {
	/**
	 * searchType is read back from paras after the response arrives; a map without that key sets
	 * dto.searchType to null.
	 */
	public void getExpenseList(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/get", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				GetExpenseListResponseDto dto = ApiClient.convertFromJson(response.json, GetExpenseListResponseDto.class);
				//通信の表記タイプを入れる（経費・申請）
				if(dto != null) {
					dto.searchType = paras.get("searchType");
				}
				EventBus.getDefault().post(new GetExpenseListEvent(dto));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * isConnectWorkFlow chooses the endpoint: true requests application/wf/applications and false
	 * requests application/get. Both replies parse into the same DTO.
	 */
	public void getApplicationList(final HashMap<String, String> paras, final boolean isConnectWorkFlow) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				if(isConnectWorkFlow) {
					return apiClient.getWithToken("https://service.example//api/v5/application/wf/applications", paras);
				} else {
					return apiClient.getWithToken("https://service.example//api/v5/application/get", paras);
				}
			}

			@Override
			protected void onFinish(HttpResponse response) {
				GetApplicationListResponseDto dto = ApiClient.convertFromJson(response.json, GetApplicationListResponseDto.class);
				if(dto != null) {
					dto.searchType = paras.get("searchType");
					String tmpStr = paras.get("searchWord");
					// searchWord is copied only when the request had one, so a request without it
					// keeps whatever value the JSON parse put in the DTO.
					if(tmpStr != null){
						dto.searchWord = tmpStr;
					}
				}
				EventBus.getDefault().post(new GetApplicationListEvent(dto));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getApprovalListInfo(final HashMap<String, String> paras, final boolean isConnectWorkFlow) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				if(isConnectWorkFlow) {
					return apiClient.getWithToken("https://service.example//api/v5/Approval/get", paras);
				} else {
					return apiClient.getWithToken("https://service.example//api/v5/Approval/get", paras);
				}
			}

			@Override
			protected void onFinish(HttpResponse response) {
				GetApprovalListResponseDto dto = ApiClient.convertFromJson(response.json, GetApprovalListResponseDto.class);
				if(dto != null) {
					dto.searchType = paras.get("searchType");
					String tmpStr = paras.get("searchWord");
					if(tmpStr != null){
						dto.searchWord = tmpStr;
					}
				}
				EventBus.getDefault().post(new GetApprovalListEvent(dto));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Hits the same expense/get endpoint as getExpenseList but parses into GetSelfListResponseDto
	 * and posts GetSelfListEvent, so the caller's parameters decide which rows come back.
	 */
	public void getSelfList(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/get", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				GetSelfListResponseDto dto = ApiClient.convertFromJson(response.json, GetSelfListResponseDto.class);
				if(dto != null) {
					dto.searchType = paras.get("searchType");
				}
				EventBus.getDefault().post(new GetSelfListEvent(dto));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Loads data-connect entries from dataConnect/get and tags the DTO with searchType like the
	 * other loaders.
	 */
	public void getDataConnectList(final HashMap<String, String> paras) {
			final ApiClient apiClient = new ApiClient();
			new ApiAsyncTask() {
				@Override
				protected HttpResponse doInBackground(Void... voids) {
					return apiClient.getWithToken("https://service.example//api/v5/dataConnect/get", paras);
				}

				@Override
				protected void onFinish(HttpResponse response) {
					GetDataConnectListResponseDto dto = ApiClient.convertFromJson(response.json, GetDataConnectListResponseDto.class);
					if(dto != null) {
						dto.searchType = paras.get("searchType");
					}
					EventBus.getDefault().post(new GetDataConnectListEvent(dto));
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deletes several expenses in one POST. Progress true is posted before the request, and
	 * progress false just before the ChangeExpenseEvent result.
	 */
	public void deleteAllExpense(final PostExpenseMultiRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected void onPreExecute() {
				EventBus.getDefault().post(new NetworkProgressEvent(true));
			}

			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/deleteAll", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new NetworkProgressEvent(false));
				EventBus.getDefault().post(new ChangeExpenseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The result is posted as ChangeExpenseEvent, the same type deleteAllExpense uses; each page's
	 * subscriber handles it only while its page is the one shown.
	 */
	public void deleteAllDataConnect(final PostDataMultiRequest dto) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected void onPreExecute() {
				EventBus.getDefault().post(new NetworkProgressEvent(true));
			}

			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/dataconnect/deleteall", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				// As in deleteAllExpense, progress off is posted before the result, so handlers
				// already see the request as finished.
				EventBus.getDefault().post(new NetworkProgressEvent(false));
				EventBus.getDefault().post(new ChangeExpenseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
