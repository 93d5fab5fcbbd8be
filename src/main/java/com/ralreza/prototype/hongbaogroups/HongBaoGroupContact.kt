/*
 * Pairs the view and presenter contracts for the HongBao group screen. The presenter starts the
 * group list fetch and the right query for one group. The view gets each outcome back through the
 * matching callback as either a result or an exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {

    interface View : BaseView<Presenter> {
        /**
         * 红包群列表返回
         *
         * @param groups
         * @param exception
         */
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)

        /**
         * 权限查询结果返回
         *
         * @param group
         * @param exception
         */
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * 获取列表
         */
        fun getGroupList()

        /**
         * 查询红包群权限
         */
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }

}
