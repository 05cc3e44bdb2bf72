/*
 * Open request base over TinaBaseRequest that adds no members.
 */
package com.telmemex.yh.base

import com.tpa.client.tina.model.TinaBaseRequest

open class BaseRequest : TinaBaseRequest()
