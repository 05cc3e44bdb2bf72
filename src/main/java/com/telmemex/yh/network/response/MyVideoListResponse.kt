/*
 * Wraps a nullable list of VideoInfo entries as data.
 */
package com.telmemex.yh.network.response

import com.telmemex.yh.base.BaseResponse

class MyVideoListResponse : BaseResponse(){
    var data: List<VideoInfo>? = null
}
