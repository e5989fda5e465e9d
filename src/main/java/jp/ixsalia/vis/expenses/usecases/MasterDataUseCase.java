/*
 * Fetches master data lists (departments, employees, kamoku, hojyo kamoku and generic setting
 * masters) from the API and hands each result to the default EventBus. Every method builds a fresh
 * query parameter map on the calling thread and captures it in an anonymous ApiAsyncTask. The task
 * sends an authenticated GET in doInBackground and posts the parsed DTO in onFinish. The list and
 * search variants of each kind hit the same endpoint and post the same event type, differing only
 * in searchWord, so the event does not say which call produced it. No method posts
 * NetworkProgressEvent or checks the status code before parsing.
 */
package jp.ixsalia.vis.expenses.usecases;

import android.text.TextUtils;

import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.GetDepartmentResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetEmployeeResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetHojyoKamokuResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetKamokuResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetSearchSettingMasterResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.dtos.MasterDetailDto;
import jp.ixsalia.vis.expenses.events.DetailDepartmentEvent;
import jp.ixsalia.vis.expenses.events.GetDepartmentEvent;
import jp.ixsalia.vis.expenses.events.GetEmployeeEvent;
import jp.ixsalia.vis.expenses.events.GetHojyoKamokuEvent;
import jp.ixsalia.vis.expenses.events.GetKamokuEvent;
import jp.ixsalia.vis.expenses.events.GetSearchSettingMasterEvent;
import jp.ixsalia.vis.expenses.events.MasterDetailEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Use case for searching master data function
 */
public class MasterDataUseCase {

    /**
     * Get all data of department list
     */
    public void getDepartmentList() {
        // A single request for page 1 with a page size of 999 returns up to 999 departments; no
        // further pages are requested.
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The empty searchWord is what separates this call from searchDepartment, which sends the
        // same map with the caller's key.
        paras.put("searchWord", "");
        paras.put("searchApplicableDay", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Department/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // The body is parsed and posted whatever result.code is, so subscribers receive
                // whatever GetDepartmentResponseDto the JSON yields.
                EventBus.getDefault().post(new GetDepartmentEvent(ApiClient.convertFromJson(result.json, GetDepartmentResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Get all data of employee list
     */
    public void getEmployeeList() {
        final ApiClient apiClient = new ApiClient();
        // Employee queries carry no searchApplicableDay, unlike the department and kamoku queries.
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Employee/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetEmployeeEvent(ApiClient.convertFromJson(result.json, GetEmployeeResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Get all data of kamoku list
     */
    public void getKamokuList() {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // HashMap iteration order is unspecified, so the order of these put calls has no effect on
        // the request.
        paras.put("searchApplicableDay", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Kamoku/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetKamokuEvent(ApiClient.convertFromJson(result.json, GetKamokuResponseDto.class)));
            }
        }.execute();
    }

    /**
     * get all hojyo kamoku list data by kamoku code
     */
    public void getHojyoKamokuList(String parentId) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // The parent id limits the hojyo kamoku to one kamoku. It goes into the map unchecked, and
        // HashMap accepts a null value.
        paras.put("searchParentId", parentId);
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");
        paras.put("searchWord", "");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Hojyo/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetHojyoKamokuEvent(ApiClient.convertFromJson(result.json, GetHojyoKamokuResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Search department base on key search
     */
    public void searchDepartment(String key) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // This is the same request as getDepartmentList except that searchWord carries the
        // caller's key. Results arrive on the same GetDepartmentEvent.
        paras.put("searchWord", key);
        paras.put("searchApplicableDay", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Department/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetDepartmentEvent(ApiClient.convertFromJson(result.json, GetDepartmentResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Search employee base on key search
     */
    public void searchEmployee(String key) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // This is the same request as getEmployeeList except for the caller's searchWord, and it
        // posts the same GetEmployeeEvent.
        paras.put("searchWord", key);
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Employee/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetEmployeeEvent(ApiClient.convertFromJson(result.json, GetEmployeeResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Search kamoku base on key search
     */
    public void searchKamoku(String key) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchApplicableDay", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");
        // Only searchWord differs from getKamokuList, so both calls post GetKamokuEvent.
        paras.put("searchWord", key);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Kamoku/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetKamokuEvent(ApiClient.convertFromJson(result.json, GetKamokuResponseDto.class)));
            }
        }.execute();
    }

    /**
     * Search hojyo base on key search
     */
    public void searchHojyoKamoku(String selectedKamoku, String key) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // selectedKamoku fills the same searchParentId slot that getHojyoKamokuList fills with
        // parentId.
        paras.put("searchParentId", selectedKamoku);
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");
        paras.put("searchWord", key);

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Hojyo/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetHojyoKamokuEvent(ApiClient.convertFromJson(result.json, GetHojyoKamokuResponseDto.class)));
            }
        }.execute();
    }

    /**
     * search master base on keyword
     *
     * @param masterCode          master code, sent as parent id
     * @param pageIndex           page number
     * @param key                 search keyword
     * @param searchApplicableDay master base date, sent only when not empty
     */
    public void searchSettingMaster(String masterCode, String pageIndex, String key, String searchApplicableDay) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", key);
        // masterCode is sent under searchParentId, the same key the hojyo calls use for their
        // kamoku.
        paras.put("searchParentId", masterCode);
        // This list uses a page size of 2000 and the caller's page index, so unlike the other
        // lists it can be paged. Example: with the 1-based numbering the other methods use ("1"),
        // a pageIndex of "2" asks for the page after the first 2000 rows.
        paras.put("searchPageSize", "2000");
        paras.put("searchPageNo", pageIndex);
        //searchApplicableDay is nullable
        if (!TextUtils.isEmpty(searchApplicableDay)) {
            paras.put("masterBaseDate", searchApplicableDay);
        }

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                //send search keyword and masterCode to server
                return apiClient.getWithToken("https://api.service.example//api/v5/Setting/Master/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                EventBus.getDefault().post(new GetSearchSettingMasterEvent(ApiClient.convertFromJson(result.json, GetSearchSettingMasterResponseDto.class)));
            }
        }.execute();
    }

    /**
     * get detail of master data
     *
     * @param masterCode master code, first path segment
     * @param key        second path segment
     * @param id         field id set on the posted event
     */
    public void getDetailMaster(String masterCode, String key, int id) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        // masterCode and key become path segments verbatim, with no encoding here. Example: "A"
        // and "B" give .../Setting/Master/A/B. The params map stays empty.
        final String url = "https://api.service.example//api/Setting/Master/" + masterCode + "/" + key;

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken(url, paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                MasterDetailEvent event = new MasterDetailEvent(ApiClient.convertFromJson(result.json, MasterDetailDto.class));
                // The field id stamped on the event lets a subscriber route the detail to the
                // field whose id was passed in.
                event.setFieldId(id);
                EventBus.getDefault().post(event);
            }
        }.execute();
    }

    /**
     * Looks up departments with the key as searchWord through the same endpoint as
     * searchDepartment. It wraps the result in DetailDepartmentEvent tagged with the caller's id,
     * so GetDepartmentEvent subscribers do not receive it.
     */
    public void getDetailDepartment(String key, int id) {
        final ApiClient apiClient = new ApiClient();
        final HashMap<String, String> paras = new HashMap<>();
        paras.put("searchWord", key);
        paras.put("searchApplicableDay", "");
        paras.put("searchPageSize", "999");
        paras.put("searchPageNo", "1");

        new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return apiClient.getWithToken("https://api.service.example//api/Setting/Department/Get", paras);
            }

            @Override
            protected void onFinish(HttpResponse result) {
                // The whole search result list is posted, not a single department; the subscriber
                // picks the matching entry.
                DetailDepartmentEvent event = new DetailDepartmentEvent(ApiClient.convertFromJson(result.json, GetDepartmentResponseDto.class));
                event.setFieldId(id);
                EventBus.getDefault().post(event);
            }
        }.execute();
    }
}
