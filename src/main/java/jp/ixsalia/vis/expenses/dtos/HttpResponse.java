package jp.ixsalia.vis.expenses.dtos;

/**
 * API通信の結果
 */
public class HttpResponse {
    /**
     * HTTP status code, or ApiClient's network error code when no answer came.
     */
    public int code;
    /**
     * Response body; null when no answer came.
     */
    public String json;
    /**
     * HTTP reason phrase (e.g. "Not found" with 404), or the error text when no answer came.
     */
    public String message;

    public HttpResponse(int code, String json, String message) {
        this.code = code;
        this.json = json;
        this.message = message;
    }
}
