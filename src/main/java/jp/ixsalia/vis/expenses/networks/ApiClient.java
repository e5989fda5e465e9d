package jp.ixsalia.vis.expenses.networks;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.dtos.HttpResponse;
import jp.ixsalia.vis.expenses.events.JsonConvertErrorEvent;
import jp.ixsalia.vis.expenses.setting.ICItem;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * API通信を行う
 * Every request runs synchronously on the caller's thread and never throws on an I/O error: it
 * answers an HttpResponse with code CODE_NETWORK_ERROR and a null json instead.
 */
public class ApiClient {
    /**
     * Code of an HttpResponse for a request that got no answer (no connection, timeout, ...).
     */
    static final int CODE_NETWORK_ERROR = -1;

    /**
     * System property holding the scheme://host[:port] that replaces the one of every URL.
     */
    private static final String SERVER_PROPERTY = "expenses.server";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final Gson GSON = new Gson();

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(GlobalConstants.TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(GlobalConstants.TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(GlobalConstants.TIMEOUT_SEC, TimeUnit.SECONDS)
            .build();

    /**
     * When the system property "expenses.server" is set (e.g. "http://127.0.0.1:8123"), replaces
     * the scheme://host[:port] part of url with it and keeps the path and query as written
     * ("https://api.service.example//api/v1/userdata" becomes
     * "http://127.0.0.1:8123//api/v1/userdata"). Unset, url is returned as written.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostEnd = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, schemeEnd + 3);
            if (index >= 0 && index < hostEnd) {
                hostEnd = index;
            }
        }
        return server + url.substring(hostEnd);
    }

    /**
     * GET with the stored access token. params (may be null) become the query.
     */
    public HttpResponse getWithToken(String url, HashMap<String, String> params) {
        return getWithToken(url, AuthInfoUtil.getAccessToken(), null, params);
    }

    /**
     * GET with the given access token, for calls made before the token is stored. The refresh
     * token is not sent.
     */
    public HttpResponse getWithToken(String url, String accessToken, String refreshToken, HashMap<String, String> params) {
        Request request = new Request.Builder()
                .url(buildUrl(url, params))
                .header("Authorization", "Bearer " + accessToken)
                .get()
                .build();
        return execute(request);
    }

    /**
     * POST body as JSON with the stored access token.
     */
    public HttpResponse postWithToken(String url, Object body) {
        return postWithToken(url, body, (HashMap<String, String>) null);
    }

    /**
     * POST body as JSON with the stored access token; params become the query.
     */
    public HttpResponse postWithToken(String url, Object body, HashMap<String, String> params) {
        Request request = new Request.Builder()
                .url(buildUrl(url, params))
                .header("Authorization", "Bearer " + AuthInfoUtil.getAccessToken())
                .post(RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(body)))
                .build();
        return execute(request);
    }

    /**
     * POST list as a JSON array with the stored access token; params become the query.
     */
    public HttpResponse postWithToken2(String url, List<?> list, HashMap<String, String> params) {
        return postWithToken(url, list, params);
    }

    /**
     * POST as multipart/form-data with the stored access token: part "data" holds body as JSON,
     * and each file that has its bytes loaded follows as a part "files" named after the file.
     */
    public HttpResponse postWithToken(String url, Object body, ArrayList<AttachmentFileDto> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", null, RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(body)));
        for (AttachmentFileDto file : files) {
            if (file.binary != null) {
                MediaType mediaType = (file.mime == null || file.mime.isEmpty()) ? MEDIA_TYPE_OCTET_STREAM : MediaType.parse(file.mime);
                builder.addFormDataPart("files", file.name, RequestBody.create(mediaType, file.binary));
            }
        }
        Request request = new Request.Builder()
                .url(resolveUrl(url))
                .header("Authorization", "Bearer " + AuthInfoUtil.getAccessToken())
                .post(builder.build())
                .build();
        return execute(request);
    }

    /**
     * POST array as a JSON array with the stored access token.
     */
    public HttpResponse postWithTokenArray(String url, ICItem[] array) {
        return postWithToken(url, array);
    }

    /**
     * POST dto as JSON without a token.
     */
    public HttpResponse postRequest(String url, Object dto) {
        Request request = new Request.Builder()
                .url(resolveUrl(url))
                .post(RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(dto)))
                .build();
        return execute(request);
    }

    /**
     * Uploads the local file at filePath as multipart/form-data part "file" with the stored access
     * token.
     */
    public HttpResponse postImage(String url, String filePath) {
        File file = new File(filePath);
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = contentType == null ? MEDIA_TYPE_OCTET_STREAM : MediaType.parse(contentType);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                .build();
        Request request = new Request.Builder()
                .url(resolveUrl(url))
                .header("Authorization", "Bearer " + AuthInfoUtil.getAccessToken())
                .post(body)
                .build();
        return execute(request);
    }

    /**
     * POST the given (form) body without a token.
     */
    public HttpResponse postByFormBody(String url, RequestBody body) {
        Request request = new Request.Builder()
                .url(resolveUrl(url))
                .post(body)
                .build();
        return execute(request);
    }

    /**
     * JSONをオブジェクトに変換する
     * A null json gives null. JSON that does not convert gives null and posts
     * JsonConvertErrorEvent.
     */
    public static <T> T convertFromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            EventBus.getDefault().post(new JsonConvertErrorEvent(clazz, json));
            return null;
        }
    }

    /**
     * オブジェクトをJSONに変換する
     */
    public static String convertToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * JSON配列をICItemの配列に変換する
     */
    public static ICItem[] toList(String json) {
        return convertFromJson(json, ICItem[].class);
    }

    private static HttpUrl buildUrl(String url, HashMap<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(resolveUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as the bare key.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    private static HttpResponse execute(Request request) {
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            return new HttpResponse(response.code(), body == null ? null : body.string(), response.message());
        } catch (IOException e) {
            return new HttpResponse(CODE_NETWORK_ERROR, null, e.toString());
        }
    }
}
