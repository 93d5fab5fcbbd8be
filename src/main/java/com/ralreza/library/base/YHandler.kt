/*
 * Runs messages on the main looper and hands each one to the callback set most recently. release()
 * drops that callback and clears queued messages, so messages sent later reach nothing.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun release() {
        callback = null
        removeCallbacksAndMessages(null)
    }

    fun send(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}
