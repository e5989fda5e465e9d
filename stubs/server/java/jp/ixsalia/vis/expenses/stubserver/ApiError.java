package jp.ixsalia.vis.expenses.stubserver;

/**
 * Thrown by a handler to answer with an HTTP status and {"status":"error","message":…}.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
