/*
 * Pairs a view that receives reading items or an error with a presenter that fetches them; the
 * presenter passes one and leaves the other null.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {

    interface View : BaseView<Presenter> {
        fun onItems(items:List<ReadTaskProto.ReadingItem>?, exception:Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getItems()
    }
}
