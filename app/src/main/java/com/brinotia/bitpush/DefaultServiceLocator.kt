/*
 * Builds the objects the app's screens depend on: one shared API client, a database opened on
 * first need, a single-thread disk executor, a five-thread network executor and one repository per
 * feature. Every repository property builds a new object on each read, passing in the shared API
 * client. List-style repositories also get the network executor, and the home tab repository also
 * gets the database. Only the two executors are created when the locator is constructed; the API
 * client and the database wait until something first reads them.
 */
package com.brinotia.bitpush

import android.app.Application

import com.bravator.maijiaxiu.repository.inMemory.InMemoryHomeByItemRepository
import com.bravator.maijiaxiu.repository.inMemory.InMemoryMyListByItemRepository
import com.bravator.maijiaxiu.repository.inMemory.InMemoryMyNewsExpressListByItemRepository
import com.bravator.maijiaxiu.repository.inMemory.InMemorySearchListByItemRepository
import com.bravator.maijiaxiu.repository.inMemory.InMemoryZixuanListByItemRepository
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.db.BitpushDb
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
import com.brinotia.bitpush.repository.inDb.InDBHomeTabRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryFollowDataRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryLoginEmailOrPhoneRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryLoginRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryMarketPriceRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryRegistRepository
import com.brinotia.bitpush.repository.inMemory.InMemoryResetPwdRepository

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Open so a test can subclass it and override single properties; useInMemoryDb is only read when
 * the database is first built.
 */
open class DefaultServiceLocator(val app: Application, val useInMemoryDb: Boolean) : ServiceLocator {
    /**
     * One thread runs disk tasks one at a time, in the order they are submitted.
     */
    private val DISK_IO = Executors.newSingleThreadExecutor()
    /**
     * At most five network tasks run at once; any further tasks wait in the pool's queue.
     */
    private val NETWORK_IO = Executors.newFixedThreadPool(5)

    /**
     * Built only when homeTabRepository is first read, because that is the only property that uses
     * db; Kotlin's lazy is synchronized, so concurrent first reads still get one database.
     */
    private val db by lazy {
        BitpushDb.create(app, useInMemoryDb)

    }

    /**
     * Every repository shares this single client through bitpushApi, so it is created once however
     * many repositories are built.
     */
    private val api by lazy {
        BitpushApi.create()
    }

    override
    /**
     * A custom getter, not a stored value: each read returns a new repository, so a caller that
     * needs the same instance must keep the reference it got.
     */
    val repositoryFollowData: FollowDataRepository get() = InMemoryFollowDataRepository(bitpushApi)

    override
    val repositoryZixuan: ZixuanListRepository get() = InMemoryZixuanListByItemRepository(bitpushApi, networkExecutor)

    override
    val repositoryMarketPrice: MarketPriceRepository get() = InMemoryMarketPriceRepository(bitpushApi)

    override
    val repositoryResetPwd: ResetPwdRepository get() = InMemoryResetPwdRepository(bitpushApi)

    override
    val repositoryRegist: RegistRepository get() = InMemoryRegistRepository(bitpushApi)

    override
    val repositoryLoginUser: LoginEmailOrPhoneRepository get() = InMemoryLoginEmailOrPhoneRepository(bitpushApi)

    override
    val repositoryLogin: LoginRepository get() = InMemoryLoginRepository(bitpushApi)

    override
    val myNewsExpressListRepository: MyNewsExpressRepository get() = InMemoryMyNewsExpressListByItemRepository(bitpushApi, networkExecutor)

    override
    val searchListRepository: MyListRepository get() = InMemorySearchListByItemRepository(bitpushApi, networkExecutor)

    override
    val myListRepository: MyListRepository get() = InMemoryMyListByItemRepository(bitpushApi, networkExecutor)

    override
    /**
     * Reading this opens the database if it is not yet open, since db is passed in here.
     */
    val homeTabRepository: HomeTabRepository get() = InDBHomeTabRepository(bitpushApi, db, networkExecutor)

    override
    val repository: HomeRepository get() = InMemoryHomeByItemRepository(bitpushApi, networkExecutor)

    override
    /**
     * Unlike the repositories, this returns the same pool on every read, so all network work
     * shares its five threads.
     */
    val networkExecutor: Executor get() = NETWORK_IO

    override
    val diskIOExecutor: Executor get() = DISK_IO

    override
    val bitpushApi: BitpushApi get() = api
}
