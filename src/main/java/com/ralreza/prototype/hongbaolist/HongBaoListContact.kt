/*
 * Pairs a view and a presenter for a HongBao list: getList, getLatest and qiang on the presenter
 * start requests, and the view receives each outcome through its matching callback, carrying
 * either a result or an exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {
    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLatest(groupId: Int, latestId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }
}
