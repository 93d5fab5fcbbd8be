/*
 * Contract for presenters that attach to a view of type T and also act as the callback for a
 * YHandler.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {
    /**
     * 关联界面
     */
    fun attach(view: T)

    /**
     * 解除关联界面
     */
    fun detach()
}
