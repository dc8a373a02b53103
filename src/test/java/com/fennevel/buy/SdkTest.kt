/*
 * Checks three library entry points in the running test app: the ad-SDK initializer's support
 * lookup after initSdk, HttpUtil's result when a request fails, and ARouter's lookup of the JSON
 * serialization service, with a CutInfo sent through it and back.
 */
package com.fennevel.buy

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.launcher.ARouter
import com.fennevel.buy.entity.CutInfo
import com.fennevel.buy.util.JsonServiceImpl
import com.selnevik.liby.bus.cache.HttpUtil
import com.selnevik.liby.config.AdSdkInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SdkTest : AppTest() {

    @Test
    fun adSdkInitializerFindsTheDeclaredProvider() {
        for (id in listOf(100010, 100030, 100110, 100080, 1)) AdSdkInitializer.initSdk(app, id, "media")
        assertTrue(AdSdkInitializer.isSupported(100010))
        assertTrue(AdSdkInitializer.isSupported(100030))
        // 42 was never passed to initSdk, yet the test expects it to be reported as supported as
        // well.
        assertTrue(AdSdkInitializer.isSupported(42))
    }

    @Test
    fun httpUtilReturnsNothingWhenTheRequestFails() {
        assertEquals("", HttpUtil.post(url("s=/api/user/userinfo"), "token=x"))
        // A failed request, whether to the API or to port 1 on localhost with a null body, is
        // expected to yield an empty string, not an exception.
        assertEquals("", HttpUtil.postText("http://localhost:1/", null))
    }

    @Test
    fun arouterHandsOutTheGsonSerializer() {
        val service = ARouter.getInstance().navigation(SerializationService::class.java)
        assertTrue(service is JsonServiceImpl)
        val cut = CutInfo().apply { status = "2" }
        // Round trip: object2Json and then parseObject must keep status "2".
        assertEquals("2", service.parseObject<CutInfo>(service.object2Json(cut), CutInfo::class.java).status)
        assertEquals("1", JsonServiceImpl().json2Object("{\"status\":\"1\"}", CutInfo::class.java).status)
    }
}
