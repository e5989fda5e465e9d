/*
 * Pairs the cache-file upload response with the local path of the uploaded file, so a receiver
 * knows which file the answer belongs to; both fields are final.
 */
package jp.ixsalia.vis.expenses.events;

import jp.ixsalia.vis.expenses.dtos.CacheFilesPostResponseDto;

public class CacheFilesPostEvent {
    public final CacheFilesPostResponseDto cacheFilesPostResponseDto;
    public final String filePath;

    public CacheFilesPostEvent(CacheFilesPostResponseDto cacheFilesPostResponseDto, String filePath) {
        this.cacheFilesPostResponseDto = cacheFilesPostResponseDto;
        this.filePath = filePath;
    }
}
