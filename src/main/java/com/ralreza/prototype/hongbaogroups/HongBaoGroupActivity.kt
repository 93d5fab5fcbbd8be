/*
 * Screen that hosts a single fragment for the HongBao group feature. start() builds an intent that
 * can carry a serialized route, and onCreate adds the fragment made by FragmentFactory from
 * baseRoute only when the screen is first created.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            if (route != null) {
                // The route goes in as bytes under arg_base_route; a null route adds no extra at
                // all.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start; after recreation from saved state, no second fragment is added
        // here.
        if (savedInstanceState == null) {
            addFragment(FragmentFactory.fragment.create(baseRoute))
        }
    }
}
