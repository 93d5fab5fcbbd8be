/*
 * Creates a fresh group-list fragment for any route passed in, null included.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.data.proto.RouteProto

object FragmentFactory {

    object fragment {
        fun create(route: RouteProto.Route?) = HongBaoGroupFragment()
    }
}
