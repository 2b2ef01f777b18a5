package com.brinotia.bitpush.repository

/**
 * A generic class that holds a value with its loading NetworkState.
 */
data class NetworkState private constructor(val status: Status,
                                            val msg: String? = null) {
    /**
     * LOADED and LOADING are shared instances; errorNoRetry carries a message yet reports SUCCESS,
     * so only error() yields FAILED.
     */
    companion object {
        /**
         * status为成功时
         */
        val LOADED = NetworkState(Status.SUCCESS)
        /**
         * status为加载中
         */
        val LOADING = NetworkState(Status.RUNNING)

        /**
         * status为失败时
         */
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)

        /**
         * status为成功时，msg为错误信息
         */
        fun errorNoRetry(msg: String?) = NetworkState(Status.SUCCESS, msg)
    }
}
