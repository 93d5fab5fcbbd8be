/*
 * A host activity that decodes an optional route from its launching intent and adds fragments into
 * the content view.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    /**
     * Parsed again on each read; null when the intent carries no arg_base_route bytes.
     */
    val baseRoute: RouteProto.Route?
        get() = intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
