// Stand-in for the LiteAV SDK's TXVodPlayConfig (com.tencent.rtmp, a native device player, not rebuilt): the player's cache settings.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    private String mCacheFolderPath;
    private int mMaxCacheItems;

    public String getCacheFolderPath() {
        return mCacheFolderPath;
    }

    public void setCacheFolderPath(String cacheFolderPath) {
        mCacheFolderPath = cacheFolderPath;
    }

    public int getMaxCacheItems() {
        return mMaxCacheItems;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        mMaxCacheItems = maxCacheItems;
    }
}
