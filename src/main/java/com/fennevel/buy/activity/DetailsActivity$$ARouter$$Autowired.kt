package com.fennevel.buy.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter looks this class up by name to fill the intent extras of DetailsActivity.
 */
public class `DetailsActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as DetailsActivity
    substitute.mGoodId = substitute.getIntent().getStringExtra("goods_id")
    substitute.mOrderId = substitute.getIntent().getStringExtra("order_id")
  }
}
