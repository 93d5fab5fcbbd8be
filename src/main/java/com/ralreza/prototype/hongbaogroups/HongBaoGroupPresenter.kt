/*
 * Runs the two HongBao group requests through NetModel and returns their outcomes through
 * YHandler. Network callbacks post a message carrying a result or an exception, and handleMessage
 * passes it to the attached view and clears that request's handle. attach must run first so the
 * handler has this presenter as its callback, and detach releases the handler and cancels pending
 * calls. Each request type allows only one call in flight.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ResponseException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/**
 * 红包群 Presenter 实现类
 */
class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoGroupContact.Presenter {

    companion object {
        /**
         * Message what codes; handleMessage uses them to pick the branch for each result.
         */
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

    /**
     * Null until attach, and handleMessage drops any message while it is null.
     */
    private var view: HongBaoGroupContact.View? = null

    /**
     * A non-null handle means a request is in flight; it is cleared when the handler delivers the
     * result, or on detach.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        // Clearing the handles after cancelling lets getGroupList and queryRight start new
        // requests afterwards.
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun getGroupList() {
        // A call made while a list request is pending is ignored, not queued.
        if (getGroupCancelable != null) return

        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) return

        // Only the group id is sent, and QueryRightCallback keeps the whole group so the reply can
        // be merged into it.
        val req = HongBaoProto.QueryRightRequest.newBuilder().setGroupId(group.id).build()

        queryRightCancelable = netModel.request("hongBao/qiangWenHao", req.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        val view = this.view ?: return
        when (msg.what) {
            GetGroupList -> {
                // If obj is neither an Exception nor a List, the view is not called, but the
                // handle below is still cleared.
                if (msg.obj is Exception) {
                    view.onGroupList(null, msg.obj as Exception)
                } else if (msg.obj is List<*>) {
                    view.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QueryRight -> {
                if (msg.obj is Exception) {
                    view.onQueryRight(null, msg.obj as Exception)
                } else if (msg.obj is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success here, and any other code becomes a ResponseException
            // that carries the server message.
            if (code == 1) {
                try {
                    val groups = ArrayList<HongBaoProto.HongBaoGroup>()

                    val groupList = HongBaoProto.HongBaoGroup.HongBaoGroupList.parseFrom(data)
                    // Current Unix time in whole seconds as an Int, to subtract from each group's
                    // timestamp.
                    val now = (System.currentTimeMillis() / 1000L).toInt()

                    // 时间转换为相对当前时间的秒数
                    groupList.groupsList.forEach {
                        // For example, timestamp 1000 with now 940 gives remainingTime 60, and a
                        // timestamp already past gives a negative value.
                        val group = it.toBuilder().setRemainingTime(it.timestamp - now).build()
                        groups.add(group)
                    }

                    handler.send(GetGroupList, groups)
                } catch (e: Exception) {
                    // Parse errors are reported the same way as network failures.
                    onFailure(e)
                }
            } else {
                onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(GetGroupList, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Unlike the list request, code 0 means the reply body must be parsed and set as the
            // group's right, and code 1 returns the group unchanged.
            when (code) {
                0 -> try {
                    val rep = HongBaoProto.QueryRightResponse.parseFrom(data)
                    handler.send(QueryRight, group.toBuilder().setRight(rep).build())
                } catch (e: Exception) { onFailure(e) }
                1 -> handler.send(QueryRight, group)
                else -> onFailure(ResponseException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(QueryRight, e)
        }
    }

}
