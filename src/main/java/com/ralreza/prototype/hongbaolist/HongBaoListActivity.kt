/*
 * Opens a list screen for one HongBao group: start packs the group, and the route when given, as
 * proto byte arrays into the intent, and onCreate passes those group bytes with baseRoute to a new
 * HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first launch, since after recreation the added fragment is restored and adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.create(baseRoute, intent.getSerializableExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)))
        }
    }

    companion object {
        fun start(context: Context, route: Route?, group: HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra(HongBaoListFragment.ARG_HONGBAO_GROUP, group.toByteArray())
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
