package jp.ixsalia.vis.expenses.networks;

import android.os.AsyncTask;

import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.events.NetWorkErrorEvent;
import jp.ixsalia.vis.expenses.events.NetworkProgressEvent;
import jp.ixsalia.vis.expenses.events.ResponseErrorEvent;
import jp.ixsalia.vis.expenses.events.TokenErrorEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * API通信用のAsyncTask
 * Subclasses run the request in doInBackground and handle a 2xx answer in onFinish. Every other
 * answer hides the progress dialog and posts the matching error event instead, and onFinish is
 * not called: no answer posts NetWorkErrorEvent, 401 posts TokenErrorEvent (token refresh), any
 * other code posts ResponseErrorEvent.
 */
public abstract class ApiAsyncTask extends AsyncTask<Void, Void, HttpResponse> {

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (response.code >= 200 && response.code < 300) {
            onFinish(response);
            return;
        }

        EventBus.getDefault().post(new NetworkProgressEvent(false));
        if (response.code == ApiClient.CODE_NETWORK_ERROR) {
            EventBus.getDefault().post(new NetWorkErrorEvent(response.code, response.message));
        } else if (response.code == 401) {
            EventBus.getDefault().post(new TokenErrorEvent());
        } else {
            EventBus.getDefault().post(new ResponseErrorEvent(response));
        }
    }

    /**
     * 正常応答(2xx)時に呼ばれる
     */
    protected abstract void onFinish(HttpResponse response);
}
