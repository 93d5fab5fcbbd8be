/*
 * An exception that carries a server result code together with its message text.
 */
package com.ralreza.prototype.exception

class ResponseException(val code: Int, msg: String?) : Exception(msg)
