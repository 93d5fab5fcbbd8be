/*
 * Lists reading items by title, asking a presenter over the configured base URL once on creation.
 * A failed answer shows the exception's message as a toast instead, and the presenter is detached
 * in onDestroy. newInstance returns a fresh fragment whatever route it receives.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.widget.ArrayAdapter
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.haixingkx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel

class ReadTaskFragment : ListFragment(), ReadTaskContact.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }

    private lateinit var presenter: ReadTaskContact.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReadTaskPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        if (items == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.title })
    }
}
