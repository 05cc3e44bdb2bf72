/*
 * Flat record of one video with its stats, location, uploader and owning circle. VideoListResponse
 * and MyVideoListResponse both list it.
 */
package com.telmemex.yh.network.response

class VideoInfo {
    /**
     * The id, size, duration and counters are non-null Longs that start at 0L. The text fields and
     * circle fields start as null.
     */
    var videoId: Long = 0L
    var videoUrl: String? = null
    var videoDuration: Long = 0L
    var videoSize: Long = 0L
    var playCount: Long = 0L
    var thumbCount: Long = 0L
    var shareCount: Long = 0L
    var commentCount: Long = 0L
    var address: String? = null
    var longitude: String? = null
    var latitude: String? = null
    /**
     * userId is a String here, while Follower holds userId as a Long.
     */
    var userId: String? = null
    var userNickname: String? = null
    var userAvatar: String? = null
    /**
     * hasThumb and hasFollow are Int codes that start at 0, not Booleans.
     */
    var hasThumb: Int = 0
    var hasFollow: Int = 0
    var coverUrl: String? = null
    var circleId: Long? = null
    var circleName: String? = null
    var circleAvatar: String? = null
}
