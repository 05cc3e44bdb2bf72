/*
 * Base for a frame layout that hosts one full-size child view and defines lifecycle hooks that
 * subclasses implement.
 */
package com.telmemex.yh.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseLazyView(context: Context) : FrameLayout(context) {
    /**
     * loadView runs during superclass construction, before any subclass property is initialised,
     * so it must not read subclass state.
     */
    var contentView: View = loadView(context)
        protected set

    init {
        addView(contentView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    abstract fun loadView(context: Context): View

    abstract fun renderView(data: Bundle?)

    abstract fun resume()
    abstract fun stop()

    open fun refresh() {

    }

    open fun release() {

    }
}
