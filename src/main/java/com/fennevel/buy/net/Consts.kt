/*
 * Holds the API base address, the query fragments appended to it to form each endpoint, and the
 * route paths that open screens and dialogs through ARouter. Request code builds a full address by
 * concatenation, as GuideDialog does with baseUrl plus cut_url.
 */
package com.fennevel.buy.net

object Consts {

    /**
     * Ends in "?", so each endpoint constant, which starts with "s=", completes the query string
     * when appended.
     */
    const val baseUrl = "https://api.shop.example/index.php?"

    const val login_url = "s=/api/user/login"

    const val user_url = "s=/api/user/userinfo"

    const val catogery_url = "s=/api/Category/index"

    const val zero_url = "s=/api/zero.goods/lists"

    const val cut_url = "s=/api/zero.goods/cut"

    const val detail_url = "s=/api/zero.goods/detail"

    const val detail_regular_url = "s=/api/zero.goods/regular"

    const val detail_video_url = "s=/api/zero.goods/video"

    const val prize_url = "s=/api/zero.order/lists"

    const val guide_url = "s=/api/zero.goods/newUserGood"

    const val receive_url = "s=/api/zero.order/receive"

    const val task_add_url = "s=/api/zero.task/addtask"

    const val share_url = "s=/api/user/shareparam"

    const val setting_url = "s=/api/zero.setting/index"

    const val account_login_url = "s=/api/user/loginByAccount"

    const val up_phone_url = "s=/api/user/updatemobile"

    /**
     * Route paths, not request fragments; these are passed to ARouter's build().
     */
    const val DETAIL = "/app/Detail"

    const val WEBVIEW = "/app/Webview"

    const val SETTING = "/app/Setting"

    const val DIALOG = "/app/Dialog"

    const val DIALOG_SUCCESS = "/app/SuccessDialog"

    const val BREAK_DIALOG = "/app/BreakDialog"
}
