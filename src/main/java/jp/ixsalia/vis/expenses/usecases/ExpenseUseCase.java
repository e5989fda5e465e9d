/*
 * Calls the expense, receipt, category, route-history, choice-info and OCR endpoints and reports
 * each result as an event on the default EventBus. Every public method builds a fresh ApiClient
 * and ApiAsyncTask. Its doInBackground performs one GET or POST carrying the token, and its
 * onFinish converts the response JSON into a DTO and posts an event type chosen per method. Events
 * go out with post rather than postSticky, so only subscribers already registered receive them.
 * addExpense, changeExpense and personalDataConnect also post NetworkProgressEvent true before the
 * request and false after it.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.os.AsyncTask;
import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;
import jp.ixsalia.vis.expenses.dtos.CategoryLatestResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetCategoryGroupsDto;
import jp.ixsalia.vis.expenses.dtos.GetExpenseResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHomeListResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetImageUploadDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.PeriodCheckResponseDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseDeleteRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostExpenseRequestDto;
import jp.ixsalia.vis.expenses.dtos.PostReceiptRequestDto;
import jp.ixsalia.vis.expenses.dtos.ResponseDto;
import jp.ixsalia.vis.expenses.dtos.RouteHistoryResponseDto;
import jp.ixsalia.vis.expenses.events.AddImageEvent;
import jp.ixsalia.vis.expenses.events.AddReceiptEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeCacheImageEvent;
import jp.ixsalia.vis.expenses.events.AnalyzeImageEvent;
import jp.ixsalia.vis.expenses.events.ApiResponseEvent;
import jp.ixsalia.vis.expenses.events.CategoryForApplicationEvent;
import jp.ixsalia.vis.expenses.events.ChangeExpenseResponseEvent;
import jp.ixsalia.vis.expenses.events.CheckExpenseResponseEvent;
import jp.ixsalia.vis.expenses.events.DataConnectPersonalEvent;
import jp.ixsalia.vis.expenses.events.GetCategoryGroupsEvent;
import jp.ixsalia.vis.expenses.events.GetCategorySuggestsEvent;
import jp.ixsalia.vis.expenses.events.GetCategorylatestEvent;
import jp.ixsalia.vis.expenses.events.GetExpenseDetailEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.PeriodCheckImageEvent;
import jp.ixsalia.vis.expenses.events.RouteHistoryEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 経費入力
 */
public class ExpenseUseCase {
	//RxJava用
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


	/**
	 * Fetches one expense by putting its id in the URL path, e.g. id 42 requests
	 * .../expense/get/42, and sends no query map.
	 */
	public void getExpense(final int id) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/get/" + id, null);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new GetExpenseDetailEvent(ApiClient.convertFromJson(response.json, GetExpenseResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Posts the whole DTO as a new expense. The outcome is posted as ApiResponseEvent, the same
	 * event type deleteExpense uses.
	 */
	public void addExpense(final PostExpenseRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		// Logs the DTO converted to JSON at debug level before the task starts.
		Log.d("rawJson : ",ApiClient.convertToJson(dto));
		new ApiAsyncTask() {
			@Override
			protected void onPreExecute() {
				// Runs before doInBackground, so subscribers learn that a request is under way
				// before it is sent.
				EventBus.getDefault().post(new NetworkProgressEvent(true));
			}

			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/add", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				// Progress off is posted before the result event, so a handler of the result
				// already sees the request as finished.
				EventBus.getDefault().post(new NetworkProgressEvent(false));
				EventBus.getDefault().post(new ApiResponseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Same flow as addExpense against the change endpoint, with the result posted as
	 * ChangeExpenseResponseEvent so it can be handled apart from a new entry.
	 */
	public void changeExpense(final PostExpenseRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		Log.d("rawJson : ",ApiClient.convertToJson(dto));
		new ApiAsyncTask() {
			@Override
			protected void onPreExecute() {
				EventBus.getDefault().post(new NetworkProgressEvent(true));
			}

			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/change", dto);

			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new NetworkProgressEvent(false));
				EventBus.getDefault().post(new ChangeExpenseResponseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Sends no NetworkProgressEvent, unlike addExpense. Its result goes out as ApiResponseEvent,
	 * so a single subscriber to that type receives both add and delete outcomes.
	 */
	public void deleteExpense(final PostExpenseDeleteRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/delete", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				ResponseDto responseDto = ApiClient.convertFromJson(response.json, ResponseDto.class);
				EventBus.getDefault().post(new ApiResponseEvent(responseDto));
			}
		}.execute();
	}

	/**
	 * Sends the DTO to the same expense/add endpoint as addExpense. Only the event type,
	 * DataConnectPersonalEvent, differs, which lets a subscriber tell this result from an ordinary
	 * add.
	 */
	public void personalDataConnect(final PostExpenseRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		Log.d("rawJson : ",ApiClient.convertToJson(dto));
		new ApiAsyncTask() {
			@Override
			protected void onPreExecute() {
				EventBus.getDefault().post(new NetworkProgressEvent(true));
			}

			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/add", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new NetworkProgressEvent(false));
				EventBus.getDefault().post(new DataConnectPersonalEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.execute();
	}

	//区間カテゴリーリスト
	public void getCategorySuggests(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				// The caller's map is captured as is and read later on the worker thread, so it
				// should not be changed after the call.
				return apiClient.getWithToken("https://service.example//api/v5/expense/category/suggests", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				// The suggestions are parsed into AnalyzeImageResponseDto, the same DTO the two
				// OCR methods use.
				EventBus.getDefault().post(new GetCategorySuggestsEvent(ApiClient.convertFromJson(response.json, AnalyzeImageResponseDto.class)));
			}
		}.execute();
	}

	//区間カテゴリーリスト
	public void getCategoryLatest(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/category/latest", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new GetCategorylatestEvent(ApiClient.convertFromJson(response.json, CategoryLatestResponseDto.class)));
			}
		}.execute();
	}

	//区間履歴
	public void getRouteHistory(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/route/history", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new RouteHistoryEvent(ApiClient.convertFromJson(response.json, RouteHistoryResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Sends the DTO to the check endpoint without progress events. The reply comes back as
	 * CheckExpenseResponseEvent, separate from the add and change results.
	 */
	public void checkExpense(final PostExpenseRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		Log.d("rawJson : ", ApiClient.convertToJson(dto));
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/expense/check", dto);

			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new CheckExpenseResponseEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.execute();
	}

	//カテゴリー一覧
	public void getCategoryGroups(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		// Runs on THREAD_POOL_EXECUTOR instead of execute(). The default serial executor used by
		// execute() would queue it behind every other task started that way.
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/Setting/Category/Groups", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				GetCategoryGroupsDto dto = ApiClient.convertFromJson(response.json, GetCategoryGroupsDto.class);
				EventBus.getDefault().post(new GetCategoryGroupsEvent(dto));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getCategoryForApplication(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/choicesInfo/get", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				// The choices info is parsed as GetHomeListResponseDto before posting
				// CategoryForApplicationEvent.
				EventBus.getDefault().post(new CategoryForApplicationEvent(ApiClient.convertFromJson(response.json, GetHomeListResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Uploads the local file at path through ApiClient.postImage rather than as a JSON body; the
	 * parsed upload reply goes out as AddImageEvent.
	 */
	public void postImage(final String path) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				// Logs the target URL and the local path on the worker thread just before the
				// upload.
				Log.d("Test ", "https://service.example//api/CacheFiles/Post " + path);
				return apiClient.postImage("https://service.example//api/CacheFiles/Post", path);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new AddImageEvent(ApiClient.convertFromJson(response.json, GetImageUploadDto.class)));
			}
		}.execute();
	}

	//OCRをする
	public void analyzeImage(final HashMap<String, String> paras) {
		// GETs the receipt OCR endpoint. analyzeCacheImage parses the same DTO from the expense
		// OCR endpoint but posts AnalyzeCacheImageEvent, so subscribers can tell the two apart.
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/receipt/ocr", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new AnalyzeImageEvent(ApiClient.convertFromJson(response.json, AnalyzeImageResponseDto.class)));
			}
		}.execute();
	}

	//OCR API(v5)
	public void analyzeCacheImage(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/expense/ocr", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new AnalyzeCacheImageEvent(ApiClient.convertFromJson(response.json, AnalyzeImageResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * Queries the receipt period-check endpoint with the caller's map and posts the parsed
	 * PeriodCheckResponseDto as PeriodCheckImageEvent.
	 */
	public void PeriodCheck(final HashMap<String, String> paras) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/v5/receipt/periodcheck", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new PeriodCheckImageEvent(ApiClient.convertFromJson(response.json, PeriodCheckResponseDto.class)));
			}
		}.execute();
	}

	/**
	 * POSTs a receipt DTO without progress events; the result is posted as AddReceiptEvent.
	 */
	public void addReceipt(final PostReceiptRequestDto dto) {
		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.postWithToken("https://service.example//api/v5/receipt/add", dto);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new AddReceiptEvent(ApiClient.convertFromJson(response.json, ResponseDto.class)));
			}
		}.execute();
	}
}
