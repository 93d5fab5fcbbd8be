/*
 * Fetches reading items over the network and hands them to the view through a handler. getItems
 * starts a request whose callback parses the response and sends either the item list or an
 * exception under one message code. handleMessage routes that message to onItems. attach must run
 * first, because it registers this presenter as the handler's callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler) : ReadTaskContact.Presenter {

    companion object {
        private const val WHAT_GET_ITEMS = 0x1
    }

    private var view: ReadTaskContact.View? = null

    inner class GetItemsCallback : NetCallback {
        override fun onFailure(e: Exception) {
            handler.send(WHAT_GET_ITEMS, e)
        }

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success; any other code becomes a ResponseException carrying
            // the code and message.
            if (code == 1) {
                // A parse failure goes through onFailure, so a malformed body reaches the view as
                // an exception, just like a network error.
                val proto = try { ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data) } catch (e: Exception) { return onFailure(e) }
                handler.send(WHAT_GET_ITEMS, proto.itemsList)
            } else {
                onFailure(ResponseException(code, msg))
            }
        }
    }

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun getItems() {
        netModel.request("reading/getItems" , null , GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while no view is attached are ignored.
        view?.also {
            when (msg.what) {
                WHAT_GET_ITEMS -> {
                    if(msg.obj is Exception){
                        view?.onItems(null , msg.obj as Exception)
                    }else if(msg.obj is List<*>){
                      // The unchecked cast relies on the success path only ever sending itemsList
                      // under this code.
                      view?.onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                    }
                }
            }
        }
    }

    override fun detach() {
        handler.release()
    }
}
