/*
 * Holds an image-analysis response set once by the constructor; shaped like AnalyzeCacheImageEvent
 * but a distinct type.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;

public class AnalyzeImageEvent {
    public final AnalyzeImageResponseDto mResponseDto;

    public AnalyzeImageEvent(AnalyzeImageResponseDto responseDto) {
        mResponseDto = responseDto;
    }
}
