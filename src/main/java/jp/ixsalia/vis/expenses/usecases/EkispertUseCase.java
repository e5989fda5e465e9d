/*
 * Sends station-name lookups and fare searches to the service as authenticated GET requests and
 * hands the parsed results to the app through the default EventBus. Each method fills a parameter
 * map. It then starts an ApiAsyncTask whose doInBackground makes the call with a fresh ApiClient,
 * and whose onFinish converts the JSON and posts a GetStationsEvent or GetPricesEvent. Nothing is
 * returned or kept, so callers get results only by subscribing to those events.
 */
package jp.ixsalia.vis.expenses.usecases;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.ixsalia.vis.expenses.dtos.ConditionDto;
import jp.ixsalia.vis.expenses.dtos.GetPricesResponseDto;
import jp.ixsalia.vis.expenses.dtos.GetStationsResponseDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.events.GetPricesEvent;
import jp.ixsalia.vis.expenses.events.GetStationsEvent;
import jp.ixsalia.vis.expenses.networks.ApiAsyncTask;
import jp.ixsalia.vis.expenses.networks.ApiClient;

import org.greenrobot.eventbus.EventBus;

public class EkispertUseCase {

	public void getStations(String name) {
		final HashMap<String, String> paras = new HashMap<>();
		try {
			// The name is percent-encoded as UTF-8, e.g. a space becomes "+". Every Java runtime
			// supports UTF-8, so the catch only logs, and if it ever ran the map would have no
			// "name" entry.
			paras.put("name", URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return apiClient.getWithToken("https://service.example//api/common/ekispert/station", paras);
			}

			@Override
			protected void onFinish(HttpResponse response) {
				EventBus.getDefault().post(new GetStationsEvent(ApiClient.convertFromJson(response.json, GetStationsResponseDto.class)));
			}
		}.execute();
	}

	public void getPrices(ConditionDto request) {
		final HashMap<String, String> paras = new HashMap<>();
		// Unlike the station name, these string fields go into the map unencoded, exactly as the
		// DTO holds them.
		paras.put("viaList", request.viaList);
		// Appending "" turns the value into its string form, e.g. 3 becomes "3".
		paras.put("userId", request.userId + "");
		paras.put("answerCount", request.answerCount + "");
		paras.put("shinkansen", request.shinkansen);
		paras.put("limitedExpress", request.limitedExpress);
		paras.put("localBus", request.localBus);
		paras.put("highwayBus", request.highwayBus);
		paras.put("plane", request.plane);
		paras.put("connectionBus", request.connectionBus);
		paras.put("liner", request.liner);
		paras.put("sleeperTrain", request.sleeperTrain);
		paras.put("ship", request.ship);
		paras.put("surchargeKind", request.surchargeKind);
		// icUse itself is not sent; it picks the preferredTicketOrder value, "ic" when true and
		// "normal" otherwise.
		if (request.icUse) {
			paras.put("preferredTicketOrder", "ic");
		} else {
			paras.put("preferredTicketOrder", "normal");
		}
		paras.put("paymentDate", request.paymentDate);

		final ApiClient apiClient = new ApiClient();
		new ApiAsyncTask() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                return apiClient.getWithToken("https://service.example//api/common/ekispert/price", paras);
            }

            @Override
            protected void onFinish(HttpResponse response) {
                EventBus.getDefault().post(new GetPricesEvent(ApiClient.convertFromJson(response.json, GetPricesResponseDto.class)));
            }
        }.execute();
	}
}
