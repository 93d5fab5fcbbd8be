/*
 * The handle returned for a started request; cancel() asks it to stop reporting.
 */
package com.ralreza.prototype.network

fun interface Cancelable {
    fun cancel()
}
