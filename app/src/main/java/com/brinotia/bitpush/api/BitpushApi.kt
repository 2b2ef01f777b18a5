/*
 * Builds a Retrofit client for the Bitpush HTTP API and declares its endpoints along with the
 * response wrappers they are parsed into. create() builds an OkHttp client whose interceptors log
 * each call and add fixed version and platform headers. They then hand each request to
 * TokenInterceptor before it reaches the network. Every endpoint posts to the same api.php path,
 * so apart from the multipart upload, calls differ only in their form fields. Plain variants send
 * readable fields such as m, cursor and page_size, while each _encrypt variant sends one __encrypt
 * string that the caller builds. Replies arrive wrapped in BaseResponse, and list endpoints nest
 * an ItemList carrying a cursor and a has_more flag.
 */
package com.brinotia.bitpush.api

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.brinotia.bitpush.TokenInterceptor
import com.brinotia.bitpush.converter.GsonConverterFactory
import com.brinotia.bitpush.vo.AdsBean
import com.brinotia.bitpush.vo.Categories
import com.brinotia.bitpush.vo.CategoriesFollow
import com.brinotia.bitpush.vo.Home
import com.brinotia.bitpush.vo.MarketCoin
import com.brinotia.bitpush.vo.MarketPrice
import com.brinotia.bitpush.vo.MsgBean
import com.brinotia.bitpush.vo.SubBean
import com.brinotia.bitpush.vo.User
import android.util.Log
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.util.concurrent.TimeUnit

interface BitpushApi {
    /**
     * Holds the factory, so callers get an instance through BitpushApi.create() instead of
     * implementing the interface themselves.
     */
    companion object {
        const val BASE_URL = "https://api2.bitpush.news/"
        /**
         * The base URL is the system property "bitpush.baseUrl" when it is set, otherwise BASE_URL.
         * HttpUrl.parse returns null for a malformed URL, so a bad one fails here with a
         * NullPointerException when the client is built.
         */
        fun create() = create(HttpUrl.parse(System.getProperty("bitpush.baseUrl", BASE_URL))!!)
        /**
         * Takes an explicit base URL, which lets a caller point the client at another host; the
         * no-argument create() ends up here. Each call builds a fresh OkHttpClient with its own
         * connection pool, so separate calls share no connections.
         */
        fun create(httpUrl: HttpUrl): BitpushApi {
            // Each line OkHttp produces goes to Log.d under the BITPUSH_API tag, so it shows up
            // only in logcat at debug priority.
            val logger = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
                Log.d("BITPUSH_API", it)
            })
            // BASIC logs only the request line and the response status, never the form bodies
            // with their phone numbers, codes, passwords and __encrypt payloads.
            logger.level = HttpLoggingInterceptor.Level.BASIC
            // Application interceptors run in the order added: the logger first, then the header
            // lambda, then TokenInterceptor. The Stetho network interceptor runs after all three,
            // once the request actually goes to the network. Because the logger is first, the
            // duration it reports includes the later interceptors' work. Retry on connection
            // failure is off, so a dropped connection surfaces as a failed Call rather than a
            // silent resend. Each of the three timeouts allows 60 seconds.
            val client = OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .addNetworkInterceptor(StethoInterceptor())//该方法使用 Stetho 来监控查看请求网络日志。
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor { chain ->
                        val original = chain.request()
                        // header() replaces any earlier value with the same name instead of adding
                        // a second one, so each request carries exactly one version header, the
                        // string "61".
                        val request = original.newBuilder()
                                .header("version", 61.toString())
                                .header("fromType", "android")
                                .build()
                        // proceed passes the rebuilt request down the chain, so TokenInterceptor
                        // and the network layer both see these two headers.
                        chain.proceed(request)
                    }
                    .addInterceptor(TokenInterceptor())
                    .retryOnConnectionFailure(false)
                    .build()
            // This uses the app's own GsonConverterFactory from com.brinotia.bitpush.converter, not
            // Retrofit's converter.
            return Retrofit.Builder()
                    .baseUrl(httpUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BitpushApi::class.java)
        }
    }

    //首页
    @FormUrlEncoded
    @POST("api.php")
    fun get_articles(@Field("m") get_articles: String,
                     @Field("category_id") category_id: String,
                     @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    /**
     * Same fields as get_articles plus cursor, a String like ItemList.cursor, so a value returned
     * with one page can be sent back here to ask for another.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun get_articles_by_cursor(@Field("m") get_articles: String,
                               @Field("category_id") category_id: String,
                               @Field("cursor") cursor: String,
                               @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    /**
     * Sends a single __encrypt field and nothing else, so any method name or paging value can only
     * travel inside that string, which the caller prepares.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun get_articles_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>

    @FormUrlEncoded
    @POST("api.php")
    fun get_articles_by_cursor_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>



    //search
    @FormUrlEncoded
    @POST("api.php")
    fun search_articles(@Field("m") search_articles: String,
                        @Field("key_word") key_word: String,
                        @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    /**
     * Search counterpart of get_articles_by_cursor: key_word stays the same across pages while
     * cursor moves on.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun search_articles_by_cursor(@Field("m") search_articles: String,
                                  @Field("key_word") key_word: String,
                                  @Field("cursor") cursor: String,
                                  @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    @FormUrlEncoded
    @POST("api.php")
    fun search_articles_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>

    @FormUrlEncoded
    @POST("api.php")
    fun search_articles_by_cursor_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>



    ///文章分类
    @FormUrlEncoded
    @POST("api.php")
    fun get_categories(@Field("m") get_categories: String): Call<BaseResponse<ItemList<Categories>>>

    @FormUrlEncoded
    @POST("api.php")
    fun get_categories_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Categories>>>



    ///快讯
    @FormUrlEncoded
    @POST("api.php")
    fun news_express(@Field("m") news_express: String,
                     @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    /**
     * Express news has no category_id, so paging depends only on cursor and page_size.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun news_express_by_cursor(@Field("m") news_express: String,
                               @Field("cursor") cursor: String,
                               @Field("page_size") page_size: Int
    ): Call<BaseResponse<ItemList<Home>>>

    @FormUrlEncoded
    @POST("api.php")
    fun news_express_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>

    @FormUrlEncoded
    @POST("api.php")
    fun news_express_by_cursor_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>




    //Banners

    @FormUrlEncoded
    @POST("api.php")
    fun banner_ads(@FieldMap params: HashMap<String, String>): Call<BaseResponse<List<AdsBean>>>


    ///Market
    ///1，首页
    @FormUrlEncoded
    @POST("api.php")
    fun recommended_banner(@Field("m") recommended_banner: String): Call<BaseResponse<ItemList<Home>>>

    /**
     * Replies use ItemList<Home>, the same shape as the article lists, so the same parsing code
     * applies.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun recommended_banner_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<Home>>>


    ///2，热币价格排行
    @FormUrlEncoded
    @POST("api.php")
    fun market_price(@FieldMap params: HashMap<String, String>): Call<BaseResponse<ItemList<MarketPrice>>>

    @FormUrlEncoded
    @POST("api.php")
    fun market_price_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<MarketPrice>>>


    ///3,自选币信息
    @FormUrlEncoded
    @POST("api.php")
    fun zixuan(@FieldMap params: HashMap<String, String>): Call<BaseResponse<ItemList<MarketCoin>>>

    @FormUrlEncoded
    @POST("api.php")
    fun zixuan_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<MarketCoin>>>


    
    ///登录
    @FormUrlEncoded
    @POST("api.php")
    fun user_login(@FieldMap params: HashMap<String, String>): Call<BaseResponse<User>>

    /**
     * Replies with BaseResponse<User>, the same type as user_login, so both login paths can share
     * one result handler.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun user_login_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<User>>


    ///用code登录
    @FormUrlEncoded
    @POST("api.php")
    fun login_byphone(@Field("m") login_byphone: String,
                      @Field("mobilephone") mobile: String,
                      @Field("code") code: String): Call<BaseResponse<User>>

    @FormUrlEncoded
    @POST("api.php")
    fun login_byphone_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<User>>

    //发送验证码
    @FormUrlEncoded
    @POST("api.php")
    fun appSendSeccode(@Field("m") user_sendsms: String,
                       @Field("mobilephone") mobile: String): Call<BaseResponse<Any>>

    /**
     * With Any as the data type, no payload class is bound; callers can still read code and
     * message.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun appSendSeccode_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<Any>>

    //重置密码
    @FormUrlEncoded
    @POST("api.php")
    fun resetPwd(@FieldMap params: HashMap<String, String>): Call<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("api.php")
    fun resetPwd_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<Any>>



    /**
     * Each map entry becomes one form field, so which fields are sent, m included, depends
     * entirely on what the caller puts in the map. The reply is a Guanzhu holding two lists.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun guanzhu(@FieldMap params: HashMap<String, String>): Call<BaseResponse<Guanzhu>>

    @FormUrlEncoded
    @POST("api.php")
    fun guanzhu_encrypt(@Field("__encrypt") encrypt: String): Call<BaseResponse<Guanzhu>>


    /**
     * Multipart rather than form-encoded, so each Part in the list goes out as its own body
     * section; there is no __encrypt form of this call.
     */
    @Multipart
    @POST("api.php")
    fun upLoadFile(@Part parts:List<MultipartBody.Part>): Call<BaseResponse<Image>>



    ///会员状态
    @FormUrlEncoded
    @POST("api.php")
    fun vipstatus(@Field("__encrypt") encrypt: String): Call<BaseResponse<SubBean>>


    ///智能推送
    @FormUrlEncoded
    @POST("api.php")
    fun alltags(@Field("__encrypt") encrypt: String): Call<BaseResponse<Array<String>>>

    /**
     * data is parsed straight into an Array<String> rather than an ItemList, so there is no cursor
     * or has_more to page with.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun getusertags(@Field("__encrypt") encrypt: String): Call<BaseResponse<Array<String>>>

    @FormUrlEncoded
    @POST("api.php")
    fun setusertags(@Field("__encrypt") encrypt: String): Call<BaseResponse<Any>>

    /**
     * Replies with an ItemList, yet the call has no cursor parameter, so any paging value has to
     * be packed into the __encrypt string.
     */
    @FormUrlEncoded
    @POST("api.php")
    fun pushrecord(@Field("__encrypt") encrypt: String): Call<BaseResponse<ItemList<MsgBean>>>

    @FormUrlEncoded
    @POST("api.php")
    fun updatejpushtoken(@Field("__encrypt") encrypt: String): Call<BaseResponse<Any>>






    ////////////////////////-------ForResponse-------////////////////////////
    open class BaseResponse<T> {
        var code: Int = 0// 提交状态
        var message = ""// 获取提示信息
        // data stays null unless the reply fills it, and on BaseResponse<Any> endpoints it has no
        // fixed type, so callers null-check it before use.
        var data: T? = null// 获取返回数据
    }

    /**
     * item_list, cursor and has_more are the paging fields list endpoints return. isLoadMore has
     * no default, so any code that constructs an ItemList must supply it.
     */
    class ItemList<T>(
            var item_list: List<T>,//返回数据
            var cursor: String,//上一页参数
            var has_more: Boolean,//是否有下一页
            var isLoadMore: Boolean
    )
    class Tags(
            val tags: Array<String>
    )
    /**
     * Reply type of guanzhu and guanzhu_encrypt, pairing a CategoriesFollow list with a MarketCoin
     * list.
     */
    class Guanzhu(
            val category: List<CategoriesFollow>,
            val coins: List<MarketCoin>
    )
    /**
     * Reply type of upLoadFile; pic is its only field.
     */
    class Image(
            val pic: String
    )


}
