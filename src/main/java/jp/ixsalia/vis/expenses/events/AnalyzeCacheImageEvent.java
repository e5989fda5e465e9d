/*
 * Holds an image-analysis response in a final field; same shape as AnalyzeImageEvent, and only the
 * type differs.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;

public class AnalyzeCacheImageEvent {
    public final AnalyzeImageResponseDto mResponseDto;

    public AnalyzeCacheImageEvent(AnalyzeImageResponseDto responseDto) {
        mResponseDto = responseDto;
    }
}
