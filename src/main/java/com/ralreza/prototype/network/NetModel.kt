/*
 * Posts each request body to baseUrl plus path on a new thread and parses the reply as a Response
 * envelope. It reports the code, message, payload and path to the callback on that worker thread.
 * The returned Cancelable only sets a flag that is checked before each callback, so the HTTP
 * exchange itself still runs to the end.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.ResponseProto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

open class NetModel(private val baseUrl: String) {

    open fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        thread {
            val response = try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                ResponseProto.Response.parseFrom(connection.inputStream)
            } catch (e: IOException) {
                if (!canceled.get()) callback.onFailure(e)
                return@thread
            }
            if (!canceled.get()) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), path)
        }
        return Cancelable { canceled.set(true) }
    }
}
