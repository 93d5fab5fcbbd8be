/*
 * Shows the groups as a text list and sends a tapped group either into its list or to a
 * reading-task prompt. On creation it builds a presenter over the configured base URL and a
 * main-looper YHandler, attaches itself and asks for the groups. The answers arrive as onGroupList
 * and onQueryRight.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.support.v4.app.ListFragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.haixingkx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.prototype.readtask.ReadTaskTipsDialog
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupFragment : ListFragment(), HongBaoGroupContact.View {

    private lateinit var presenter: HongBaoGroupContact.Presenter
    private var groups: List<HongBaoProto.HongBaoGroup> = emptyList()
    /**
     * Read from the host on each access; the host must be a BaseActivity or the cast throws.
     */
    private val route get() = (activity as BaseActivity).baseRoute

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HongBaoGroupPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        // A null list means the request failed, and the toast shows the exception's message if
        // there is one.
        if (groups == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        this.groups = groups
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1,
                groups.map { getString(R.string.group_row, it.name, it.remainingTime) })
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Positions line up with groups because the adapter rows are mapped from that same list,
        // in the same order.
        presenter.queryRight(groups[position])
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        if (group == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        // A group with no right record counts as allowed. Otherwise the tips dialog opens, and
        // only its btn2 leads on to the reading tasks.
        if (!group.hasRight() || group.right.allowed) HongBaoListActivity.start(activity, route, group)
        else ReadTaskTipsDialog.show(fragmentManager) { if (it.id == R.id.btn2) ReadTaskActivity.start(activity, route) }
    }
}
