/*
 * Keeps a locally stored category list in step with the server. getHomeTab sends an encrypted
 * category request; on success the ioExecutor clears and refills the table in one transaction, and
 * observers of the LiveData returned by getHomeTabFromDB see the new rows. On a failed call or a
 * code other than 1000, networkState gets an error only when the cached list is null or empty, so
 * a stored list stays on screen with no error.
 */
package com.brinotia.bitpush.repository.inDb

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.db.BitpushDb
import com.brinotia.bitpush.repository.HomeTabRepository
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.TripleDES
import com.brinotia.bitpush.vo.Categories
import com.brinotia.bitpush.vo.PostBean
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Executor

class InDBHomeTabRepository(private val bitpushApi: BitpushApi, val db: BitpushDb,
                            val ioExecutor: Executor) : HomeTabRepository {
    val networkState = MutableLiveData<NetworkState>()
    // One LiveData for the table, so the callbacks below read the value its observers keep current.
    private val homeTab = db.bitpush().getAll()
    override fun getHomeTabFromDB(): LiveData<List<Categories>> {
        return homeTab
    }

    override fun getHomeTab() {
        val mPostBean = PostBean()
        mPostBean.m="get_categories"
        // The payload is the PostBean turned into JSON and then passed through TripleDES.encrypt;
        // only its method field m is set.
        val encrypt = TripleDES.encrypt(Gson().toJson(mPostBean))
        bitpushApi.get_categories_encrypt(encrypt).enqueue(object : Callback<BitpushApi.BaseResponse<BitpushApi.ItemList<Categories>>>{
            override fun onFailure(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Categories>>>?, t: Throwable?) {
                // This reads whatever value the LiveData holds at this moment; a null value counts
                // the same as an empty list.
                val cachedTabs = getHomeTabFromDB().value
                if (cachedTabs==null||cachedTabs.size<=0)
                    networkState.postValue(NetworkState.error("网络环境较差，请稍后重试"))
            }

            override fun onResponse(call: Call<BitpushApi.BaseResponse<BitpushApi.ItemList<Categories>>>?, response: Response<BitpushApi.BaseResponse<BitpushApi.ItemList<Categories>>>) {
                // Code 1000 is the success marker; a null body fails this check and takes the
                // error branch.
                if (response.isSuccessful&&response.body()?.code==1000){
                    val item_list = response.body()!!.data!!.item_list
                    // Database writes go to ioExecutor instead of running on the callback thread.
                    ioExecutor.execute{
                        // Replace the cached categories with the fresh list
                        db.runInTransaction{
                            db.bitpush().deleteAll()
                            insertResultIntoDb(item_list)
                        }
                    }
                }else{
                    val cachedTabs = getHomeTabFromDB().value
                    if (cachedTabs==null||cachedTabs.size<=0)
                        networkState.postValue(NetworkState.error("网络环境较差，请稍后重试"))
                }

            }

        })
    }

    /**
     * This is called from inside the transaction in getHomeTab, so the insert and the earlier
     * deleteAll are meant to commit together.
     */
    private fun insertResultIntoDb(categories: List<Categories>) {
        db.runInTransaction{db.bitpush().insertAll(categories) }
    }

}
