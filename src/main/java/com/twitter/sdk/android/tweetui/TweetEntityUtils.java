/*
 * Picks the last media entity of type "photo" from a tweet's entities. It returns null for null
 * entities, a null or empty media list, or no photo entry. hasPhotoUrl just checks that result
 * against null.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.TweetEntities;

import java.util.List;

final class TweetEntityUtils {
    private static final String PHOTO_TYPE = "photo";

    private TweetEntityUtils() {
    }

    static MediaEntity getLastPhotoEntity(TweetEntities tweetEntities) {
        if (tweetEntities == null) {
            return null;
        }
        List<MediaEntity> mediaEntities = tweetEntities.media;
        if (mediaEntities == null || mediaEntities.isEmpty()) {
            return null;
        }
        // Scanning from the end means the last photo wins. For example, media [photo A, video,
        // photo B] returns B.
        for (int i = mediaEntities.size() - 1; i >= 0; i--) {
            MediaEntity mediaEntity = mediaEntities.get(i);
            if (mediaEntity.type != null && mediaEntity.type.equals(PHOTO_TYPE)) {
                return mediaEntity;
            }
        }
        return null;
    }

    static boolean hasPhotoUrl(TweetEntities tweetEntities) {
        return getLastPhotoEntity(tweetEntities) != null;
    }
}
