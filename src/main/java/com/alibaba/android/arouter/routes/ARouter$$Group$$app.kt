/*
 * Registers the seven routes of group "app" into the atlas map that ARouter hands over, each keyed
 * by the path it is built with. Six routes open activities. The seventh, "/app/json", builds
 * JsonServiceImpl as a provider, and the Providers class for the same module points to that path.
 * Each entry passes the same priority (-1) and extra (Int.MIN_VALUE) arguments to RouteMeta.build.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.enums.TypeKind
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.fennevel.buy.activity.DetailsActivity
import com.fennevel.buy.activity.DialogActivity
import com.fennevel.buy.activity.DialogBreakActivity
import com.fennevel.buy.activity.DialogCutSuccessActivity
import com.fennevel.buy.activity.SettingActivity
import com.fennevel.buy.activity.WebViewActivity
import com.fennevel.buy.net.Consts
import com.fennevel.buy.util.JsonServiceImpl

/**
 * The routes of group "app", loaded on the first navigation to one of its paths. Each params map
 * names the extras its screen reads and their TypeKind ordinals.
 */
class `ARouter$$Group$$app` : IRouteGroup {
    /**
     * Each assignment overwrites any earlier entry under the same key. Because the key equals the
     * path passed to build, a lookup by path always finds that path's own meta.
     */
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The detail screen takes two string extras, goods_id and order_id.
        atlas[Consts.DETAIL] = RouteMeta.build(RouteType.ACTIVITY, DetailsActivity::class.java, Consts.DETAIL, "app",
                hashMapOf("goods_id" to TypeKind.STRING.ordinal, "order_id" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        atlas[Consts.WEBVIEW] = RouteMeta.build(RouteType.ACTIVITY, WebViewActivity::class.java, Consts.WEBVIEW, "app",
                hashMapOf("web_name" to TypeKind.STRING.ordinal, "web_url" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        // A null params map means the screen has no extras to inject.
        atlas[Consts.SETTING] = RouteMeta.build(RouteType.ACTIVITY, SettingActivity::class.java, Consts.SETTING, "app",
                null, -1, Int.MIN_VALUE)
        // This is the only route with mixed types: one boolean and three int extras next to the
        // string title.
        atlas[Consts.DIALOG] = RouteMeta.build(RouteType.ACTIVITY, DialogActivity::class.java, Consts.DIALOG, "app",
                hashMapOf("dialog_title" to TypeKind.STRING.ordinal, "dialog_type" to TypeKind.BOOLEAN.ordinal,
                        "dialog_sign_num" to TypeKind.INT.ordinal, "dialog_has_cut" to TypeKind.INT.ordinal,
                        "dialog_left_cut" to TypeKind.INT.ordinal), -1, Int.MIN_VALUE)
        atlas[Consts.DIALOG_SUCCESS] = RouteMeta.build(RouteType.ACTIVITY, DialogCutSuccessActivity::class.java, Consts.DIALOG_SUCCESS, "app",
                hashMapOf("dialog_title" to TypeKind.STRING.ordinal), -1, Int.MIN_VALUE)
        atlas[Consts.BREAK_DIALOG] = RouteMeta.build(RouteType.ACTIVITY, DialogBreakActivity::class.java, Consts.BREAK_DIALOG, "app",
                null, -1, Int.MIN_VALUE)
        // The literal path here must match the path in ARouter$$Providers$$app, or the provider
        // lookup cannot build JsonServiceImpl.
        atlas["/app/json"] = RouteMeta.build(RouteType.PROVIDER, JsonServiceImpl::class.java, "/app/json", "app",
                null, -1, Int.MIN_VALUE)
    }
}
