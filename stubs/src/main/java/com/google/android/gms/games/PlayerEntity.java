// Stand-in for Play Games services' PlayerEntity (Play services can't be had here): a snapshot of
// one player of the in-memory games service.
package com.google.android.gms.games;

import android.net.Uri;

/** One player's data as of the moment it was retrieved. No titles or banners exist here. */
final class PlayerEntity implements Player {

    private final String playerId;
    private final String displayName;
    private final String imageUrl;
    private final long retrievedTimestamp;

    PlayerEntity(String playerId, String displayName, String imageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
        this.retrievedTimestamp = System.currentTimeMillis();
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    @Override
    public Uri getIconImageUri() {
        return imageUrl == null ? null : Uri.parse(imageUrl);
    }

    @Override
    public String getIconImageUrl() {
        return imageUrl;
    }

    /** The hi-res image is the same picture as the icon here. */
    Uri getHiResImageUri() {
        return getIconImageUri();
    }

    String getHiResImageUrl() {
        return imageUrl;
    }

    @Override
    public Uri getBannerImageLandscapeUri() {
        return null;
    }

    @Override
    public String getBannerImageLandscapeUrl() {
        return null;
    }

    @Override
    public Uri getBannerImagePortraitUri() {
        return null;
    }

    @Override
    public String getBannerImagePortraitUrl() {
        return null;
    }

    @Override
    public String toString() {
        return "Player{id=" + playerId + ", displayName=" + displayName + "}";
    }
}
