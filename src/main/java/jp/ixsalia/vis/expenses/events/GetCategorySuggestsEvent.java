/*
 * Carries an AnalyzeImageResponseDto in the public final field mResponseDto rather than
 * responseDto, so readers must use that name.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.AnalyzeImageResponseDto;

public class GetCategorySuggestsEvent {
    public final AnalyzeImageResponseDto mResponseDto;

    public GetCategorySuggestsEvent(AnalyzeImageResponseDto responseDto) {
        mResponseDto = responseDto;
    }
}
