/*
 * Injects the intent extra "dialog_title" into DialogCutSuccessActivity.mTitle when ARouter's
 * inject is called from that activity's onCreate.
 */
package com.fennevel.buy.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name: "<activity class>$$ARouter$$Autowired"
public class `DialogCutSuccessActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Any other target type throws ClassCastException, and a missing extra leaves mTitle null.
    val t: DialogCutSuccessActivity = target as DialogCutSuccessActivity
    t.mTitle = t.getIntent().getStringExtra("dialog_title")
  }
}
