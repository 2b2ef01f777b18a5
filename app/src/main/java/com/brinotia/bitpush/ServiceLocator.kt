/*
 * Declares everything callers can get from one place: two executors, the API client and the
 * repositories for home, lists, search, news, login, registration, password reset, market prices
 * and follows. The companion keeps one instance for the whole process. instance() creates a
 * DefaultServiceLocator backed by an on-disk database on its first call, inside a lock, and
 * returns that same object on later calls. swap lets a test put in its own locator.
 */
package com.brinotia.bitpush

import android.app.Application
import android.content.Context
import android.support.annotation.VisibleForTesting

import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.FollowDataRepository
import com.brinotia.bitpush.repository.HomeRepository
import com.brinotia.bitpush.repository.HomeTabRepository
import com.brinotia.bitpush.repository.LoginEmailOrPhoneRepository
import com.brinotia.bitpush.repository.LoginRepository
import com.brinotia.bitpush.repository.MarketPriceRepository
import com.brinotia.bitpush.repository.MyListRepository
import com.brinotia.bitpush.repository.MyNewsExpressRepository
import com.brinotia.bitpush.repository.RegistRepository
import com.brinotia.bitpush.repository.ResetPwdRepository
import com.brinotia.bitpush.repository.ZixuanListRepository

import java.util.concurrent.Executor

/**
 * 服务管理类
 */
interface ServiceLocator {
    /**磁盘IO执行器*/
    val diskIOExecutor: Executor?

    /**网络异步执行器*/
    val networkExecutor: Executor?

    /**Api*/
    val bitpushApi: BitpushApi?

    val repository: HomeRepository

    /**首页指数tab标题列表*/
    val homeTabRepository: HomeTabRepository

    /**
     * Both this and searchListRepository have the type MyListRepository, so they can only be told
     * apart by name; DefaultServiceLocator backs them with different classes.
     */
    val myListRepository: MyListRepository

    val searchListRepository: MyListRepository

    val myNewsExpressListRepository: MyNewsExpressRepository

    val repositoryLogin: LoginRepository

    val repositoryLoginUser: LoginEmailOrPhoneRepository

    val repositoryRegist: RegistRepository

    val repositoryResetPwd: ResetPwdRepository

    val repositoryMarketPrice: MarketPriceRepository

    val repositoryZixuan: ZixuanListRepository

    val repositoryFollowData: FollowDataRepository

    companion object {
        /**
         * Guards the check and creation in instance() so two threads calling at once cannot each
         * build a locator.
         */
        private val LOCK = Any()
        private var instance: ServiceLocator? = null
        fun instance(context: Context): ServiceLocator {
            synchronized(LOCK) {
                if (instance == null) {
                    // The application context is used so the locator never holds an activity, and
                    // false selects a persistent database rather than an in-memory one.
                    instance = DefaultServiceLocator(app = context.applicationContext as Application, useInMemoryDb = false)
                }
                return instance!!
            }

        }

        @VisibleForTesting
        fun swap(locator: ServiceLocator) {
            // Only later instance() calls see the new locator; references callers took earlier
            // still point to the old one.
            instance = locator
        }
    }
}
