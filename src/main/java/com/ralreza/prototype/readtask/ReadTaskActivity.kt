/*
 * Opens a screen that hosts ReadTaskFragment. The caller's optional route is turned into protobuf
 * bytes and placed in the launching intent.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // With a null route the extra is left out; with a null context the intent is built but
            // no activity is started.
            route?.run {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(baseRoute))
        }
    }
}
