/*
 * Copies DialogActivity's intent extras into its public fields when ARouter injects it, so the
 * activity must call inject after its intent is set and before it reads those fields.
 */
package com.fennevel.buy.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this class by its name when inject() is called on DialogActivity
class `DialogActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(o: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // o must be a DialogActivity; any other object makes this cast throw.
        val substitute: DialogActivity = o as DialogActivity
        // A missing dialog_title sets mTitle to null.
        substitute.mTitle = substitute.getIntent().getStringExtra("dialog_title")
        // Each field's current value serves as the default, so a missing extra leaves mType,
        // mSignNum, mHasCut and mLeftCut at their declared false or 0.
        substitute.mType = substitute.getIntent().getBooleanExtra("dialog_type", substitute.mType)
        substitute.mSignNum = substitute.getIntent().getIntExtra("dialog_sign_num", substitute.mSignNum)
        substitute.mHasCut = substitute.getIntent().getIntExtra("dialog_has_cut", substitute.mHasCut)
        substitute.mLeftCut = substitute.getIntent().getIntExtra("dialog_left_cut", substitute.mLeftCut)
    }
}
