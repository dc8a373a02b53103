/*
 * Adapts Gson to ARouter's SerializationService so the router can convert objects to and from
 * JSON. Each conversion first calls checkJson, so the methods work even when init has not run.
 */
package com.fennevel.buy.util

import android.content.Context
import com.alibaba.android.arouter.facade.service.SerializationService
import com.google.gson.Gson
import java.lang.reflect.Type

class JsonServiceImpl : SerializationService {
    private lateinit var mGson: Gson

    override fun init(context: Context) {
        mGson = Gson()
    }

    override fun <T> json2Object(text: String, clazz: Class<T>): T {
        checkJson()
        return mGson.fromJson(text, clazz)
    }

    override fun object2Json(instance: Any): String {
        checkJson()
        return mGson.toJson(instance)
    }

    override fun <T> parseObject(input: String, clazz: Type): T {
        checkJson()
        return mGson.fromJson(input, clazz)
    }

    /**
     * Creates the Gson lazily if init was skipped, avoiding an
     * UninitializedPropertyAccessException on the lateinit field.
     */
    fun checkJson() {
        if (!this::mGson.isInitialized) {
            mGson = Gson()
        }
    }
}
