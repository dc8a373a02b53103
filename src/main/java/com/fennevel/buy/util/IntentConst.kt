package com.fennevel.buy.util

class IntentConst {

    companion object {
        /**
         * Same class name as com.fennevel.buy.net.IntentConst, so the import decides which one
         * resolves.
         */
        const val CATOGERY_ID = "CATOGERY_ID"
    }

}
