/*
 * Lists the entries of one group, newest first. A footer button pages further back, a tap grabs a
 * share, and while the fragment is resumed it polls every three seconds for a newer entry. A
 * presenter over the base URL and a main-looper YHandler carries every request, and each answer
 * rebuilds the adapter from items.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.haixingkx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import java.io.Serializable

class HongBaoListFragment : ListFragment(), HongBaoListContact.View {

    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        fun create(route: RouteProto.Route?, group: Serializable?) =
            HongBaoListFragment().apply { arguments = Bundle().apply { putSerializable(ARG_HONGBAO_GROUP, group) } }
    }

    private lateinit var presenter: HongBaoListContact.Presenter
    private val items = ArrayList<HongBaoProto.HongBao>()
    /**
     * Lazy, so the arguments are read on first use; the stored value must be a ByteArray holding a
     * HongBaoGroup, or the cast or the parse throws.
     */
    private val groupId by lazy { HongBaoProto.HongBaoGroup.parseFrom(arguments.getSerializable(ARG_HONGBAO_GROUP) as ByteArray).id }

    /**
     * Asks for anything newer than the first row (0 when the list is empty), then reschedules
     * itself until the view is gone or onPause removes it.
     */
    private val poll: Runnable = Runnable {
        presenter.getLatest(groupId, items.firstOrNull()?.id ?: 0)
        view?.postDelayed(poll, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HongBaoListPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getList(groupId, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The footer becomes one more adapter row after the items.
        listView.addFooterView(Button(activity).apply {
            setText(R.string.more)
            setOnClickListener { presenter.getList(groupId, false) }
        })
    }

    override fun onResume() {
        super.onResume()
        view?.postDelayed(poll, 3000)
    }

    override fun onPause() {
        view?.removeCallbacks(poll)
        super.onPause()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        presenter.qiang(items[position].id)
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        // A refresh replaces the rows; a further page is added after them.
        if (!append) items.clear()
        items.addAll(hongBaoList)
        showItems()
    }

    override fun onGetLatestHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        hongbao?.let {
            // The newest entry goes on top, so the next poll asks for entries above its id.
            items.add(0, it)
            showItems()
        }
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        // On failure the toast shows the exception's message instead.
        val text = if (response != null) getString(R.string.grabbed, response.amount) else exception?.message
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    private fun showItems() {
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1,
                items.map { getString(R.string.hongbao_row, it.title, it.amount, it.count) })
    }
}
