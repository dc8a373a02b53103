package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.fennevel.buy.util.JsonServiceImpl

/**
 * ARouter loads this class by name at init. navigation(SerializationService::class.java) finds
 * JsonServiceImpl here by the interface's name, then builds it from "/app/json" in group "app".
 */
class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        providers["com.alibaba.android.arouter.facade.service.SerializationService"] = RouteMeta.build(RouteType.PROVIDER,
                JsonServiceImpl::class.java, "/app/json", "app", null, -1, Int.MIN_VALUE)
    }
}
