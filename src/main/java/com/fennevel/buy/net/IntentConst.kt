/*
 * Names the keys for extras passed between screens and dialogs, such as the goods id and the
 * dialog title and type.
 */
package com.fennevel.buy.net

class IntentConst {

    companion object {
        const val GOODS_ID = "goods_id"

        const val DIALOG_TITLE = "dialog_title"

        const val DIALOG_TYPE = "dialog_type"

        const val DIALOG_HAS_CUT = "dialog_has_cut"

        const val DIALOG_LEFT_CUT = "dialog_left_cut"

        const val DIALOG_SIGN_NUM = "dialog_sign_num"

        /**
         * Same string as DIALOG_TITLE, so both names read and write one extra.
         */
        const val SETTING_TITLE = "dialog_title"

        const val ORDER_ID = "order_id"

        const val WEB_NAME = "web_name"

        const val WEB_URL = "web_url"

        const val MAIN_TIMER = "main_timer"
    }

}
