package com.brinotia.bitpush.repository

/**
 * Declaration order gives ordinals 0, 1, 2 as listed; reordering shifts them.
 */
enum class Status {
    /**
     * 0:正在运行/登陆
     * 1:成功
     * 2:失败
     */
    RUNNING, SUCCESS, FAILED
}
