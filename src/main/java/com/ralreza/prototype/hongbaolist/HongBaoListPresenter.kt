/*
 * Sends the three request kinds through NetModel and brings each answer back to the main thread
 * for the attached view. Each kind owns one slot in cancelables, which is filled while its request
 * is in flight, so a repeat of the same kind is refused. Callback runs on the network thread: it
 * parses the payload or turns the failure into an exception and posts the result through YHandler.
 * handleMessage then dispatches it by kind and frees the slot.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoListContact.Presenter {

    companion object {
        private const val GetList = 0
        private const val GetLatest = 1
        private const val Qiang = 2
    }

    private var view: HongBaoListContact.View? = null

    private val cancelables = arrayOfNulls<Cancelable>(3)

    private var lastId = 0
    private var append = false

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    /**
     * The handler is released first, so answers that are already queued or arrive later never
     * reach the view.
     */
    override fun detach() {
        handler.release()
        cancelables.forEach { it?.cancel() }
        cancelables.fill(null)
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        // While a page load is pending this returns 0 and leaves lastId and append unchanged.
        if (cancelables[GetList] != null) return 0
        if (refresh) lastId = 0
        append = !refresh
        return request(GetList, "hongBao/getHongBaoList",
                HongBaoProto.HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(lastId).build()) {
            HongBaoProto.HongBao.HongBaoList.parseFrom(it).itemsList
        }
    }

    override fun getLatest(groupId: Int, latestId: Int) = request(GetLatest, "hongBao/getLatestHongBao",
            HongBaoProto.HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(latestId).build()) {
        // An empty body means there is nothing newer, and the view ignores the null.
        if (it.isEmpty()) null else HongBaoProto.HongBao.parseFrom(it)
    }

    override fun qiang(hongbaoId: Int) = request(Qiang, "hongBao/qiangHongBao",
            HongBaoProto.QiangHongBaoRequest.newBuilder().setHongBaoId(hongbaoId).build()) {
        HongBaoProto.QiangHongBaoResponse.parseFrom(it)
    }

    private fun request(what: Int, path: String, req: MessageLite, parse: (ByteArray) -> Any?): Int {
        if (cancelables[what] != null) return 0
        cancelables[what] = netModel.request(path, req.toByteArray(), Callback(what, parse))
        return 1
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        val exception = msg.obj as? Exception
        when (msg.what) {
            GetList -> {
                val list = msg.obj as? List<HongBaoProto.HongBao>
                // For a page with ids 9 and 8, lastId becomes 8, which is the cursor the next
                // non-refresh page sends; an empty page keeps the old value.
                list?.lastOrNull()?.let { lastId = it.id }
                view.onGetList(append, list, exception)
            }
            GetLatest -> view.onGetLatestHongBao(msg.obj as? HongBaoProto.HongBao, exception)
            Qiang -> view.onQiangResult(msg.obj as? HongBaoProto.QiangHongBaoResponse, exception)
        }
        // The slot is freed only after the view is told, so a request of the same kind started
        // from inside the view callback is refused.
        cancelables[msg.what] = null
    }

    inner class Callback(private val what: Int, private val parse: (ByteArray) -> Any?) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Any code other than 1 becomes a ResponseException with the server's code and
            // message.
            if (code != 1) return onFailure(ResponseException(code, msg))
            try {
                // Missing data is parsed as an empty array, and a parse error is reported as a
                // failure.
                handler.send(what, parse(data ?: ByteArray(0)))
            } catch (e: Exception) {
                onFailure(e)
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(what, e)
        }
    }
}
