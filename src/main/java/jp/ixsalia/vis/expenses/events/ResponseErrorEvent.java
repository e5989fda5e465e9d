/*
 * Carries an HttpResponse in a public final field named responseDto, set by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.HttpResponse;

public class ResponseErrorEvent {
    public final HttpResponse responseDto;

    public ResponseErrorEvent(HttpResponse responseDto) {
        this.responseDto = responseDto;
    }
}
