/*
 * Shows a news feed made of a header banner carousel, a paged list from HomeViewModel, and an
 * optional ad image loaded straight through BitpushApi. onCreateView binds the views, sizes the
 * banner, wires the adapter and swipe refresh, and then activates the model with param1, or "1" if
 * there is none, before requesting ads. LiveData observers feed banner data, list pages, network
 * state and refresh state into the views. hasData and isInit record what has loaded so far, and
 * the adapter's retry callback reads them to choose an action. The host context must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.brinotia.bitpush.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.brinotia.bitpush.R
import com.brinotia.bitpush.Adapter.HomeBottomAdapter
import com.brinotia.bitpush.Adapter.HomeHeaderViewHolder
import com.brinotia.bitpush.ServiceLocator
import com.brinotia.bitpush.ViewModel.HomeViewModel
import com.brinotia.bitpush.activity.CommonActivity
import com.brinotia.bitpush.api.BitpushApi
import com.brinotia.bitpush.repository.NetworkState
import com.brinotia.bitpush.util.MyGlideUtil
import com.brinotia.bitpush.vo.AdsBean
import com.orhanobut.logger.Logger

import java.util.HashMap

/**
 * Bundle key that newInstance writes and onCreate reads back into param1.
 */
private const val ARG_PARAM1 = "param1"

/**
 * A simple Fragment subclass.
 * Activities that contain this fragment must implement the
 * [NewsFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [NewsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class NewsFragment : BasicFragment(), OnPageChangeListener {
    /**
     * These OnPageChangeListener callbacks have empty bodies, so page and scroll events from the
     * carousel trigger nothing here.
     */
    override fun onPageSelected(index: Int) { }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}


    private var param1: String? = null
    private var param2: String? = null

    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var list_bottom: RecyclerView
    private lateinit var mNestedScrollView: NestedScrollView
    private lateinit var iv_banner_ads: ImageView

    private lateinit var model: HomeViewModel
    /**
     * hasData becomes true once a non-empty list arrives. isInit becomes true on a null or empty
     * list and is recomputed from the list size on every network state change.
     */
    var hasData = false
    var isInit = false

    private lateinit var headerViewHolder: HomeHeaderViewHolder

    private var listener: OnFragmentInteractionListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_news, container, false)
        swipe_refresh = view.findViewById(R.id.swipeRefresh)
        list_bottom = view.findViewById(R.id.recyclerView)
        mNestedScrollView = view.findViewById(R.id.mNestedScrollView)
        iv_banner_ads = view.findViewById(R.id.iv_banner_ads)
        iv_banner_ads.  visibility=View.GONE
        val view_header = view.findViewById<View>(R.id.il_header)
        headerViewHolder = HomeHeaderViewHolder.create(view_header)

        // The banner height is 51% of the screen width, truncated: a 1080 px wide screen gives
        // 1080 * 0.51 = 550.8, which becomes 550 px.
        val screenW = resources.displayMetrics.widthPixels
        headerViewHolder.convenientBanner.layoutParams =      FrameLayout.LayoutParams(screenW,
            (screenW * 0.51).toInt())
        // The adapter and its observers use the model, so it must exist before initAdapter runs.
        model = getViewModel()
        initAdapter()
        initSwipeToRefresh()
        model.active(param1 ?: "1")
        updateAds();
        return view
    }
    /**
     * Builds the post/c/m query and sends it asynchronously. The ad image was set to GONE in
     * onCreateView and stays hidden unless a valid, non-empty response arrives. On failure the
     * stack trace is printed and the view is left unchanged.
     */
    private fun updateAds() {
        var map = HashMap<String,String>()
        map.put("post", "1")
        map.put("c", "index")
        map.put("m", "ads")

        BitpushApi.create().banner_ads(map).enqueue(object : retrofit2.Callback<BitpushApi.BaseResponse<List<AdsBean>>> {
            override fun onFailure(call: retrofit2.Call<BitpushApi.BaseResponse<List<AdsBean>>>, t: Throwable) {
                t.printStackTrace()
            }

            override fun onResponse(call: retrofit2.Call<BitpushApi.BaseResponse<List<AdsBean>>>, response: retrofit2.Response<BitpushApi.BaseResponse<List<AdsBean>>>) {
                if (response.isSuccessful) {
                    var baseResponse = response.body()
                    // Only body code 1000 counts as success. Any other code hides the ad, and an
                    // empty data list returns without changing its visibility.
                    if (baseResponse?.code == 1000) {
                        baseResponse = response.body()
                        val banner = baseResponse?.data
                        if (banner!!.isEmpty()) {
                            return
                        }
                        iv_banner_ads.visibility=View.VISIBLE
                        // Only the first ad in the list is displayed.
                        var imageUrl= banner[0].image;
                        Logger.d(imageUrl)
                        MyGlideUtil.imageLoader.displayImage(iv_banner_ads.context,
                                imageUrl,iv_banner_ads);
                        // The click handler reads the response body again and opens CommonActivity
                        // with the first ad's link as both url and content, plus its image and
                        // title, and fromType 1.
                        iv_banner_ads.setOnClickListener {
                            baseResponse = response.body()
                            val banner = baseResponse?.data
                            val bean = if (baseResponse != null && banner != null) banner[0] else null
                            startActivity(Intent(context, CommonActivity::class.java)
                                    .putExtra("url", bean?.link)
                                    .putExtra("fromType", 1)
                                    .putExtra("imgUrl", bean?.image)
                                    .putExtra("title", bean?.title)
                                    .putExtra("content", bean?.link))
                        }
                    }else{
                        iv_banner_ads.visibility=View.GONE
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Auto-turning starts 1.5 s after resume, unless paused by then, and flips every 3 s.
        // onPause stops it.
        Handler().postDelayed({
            if (isResumed) headerViewHolder.convenientBanner.startTurning(3000)
        }, 1500)

    }

    override fun onPause() {
        super.onPause()
        // Stops the carousel while paused. onResume starts it again after a delay.
        headerViewHolder.convenientBanner.stopTurning()

    }


    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Throws at attach time if the host does not implement the listener, so onButtonPressed can
     * rely on one being set while attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The provider is scoped to this fragment. The factory runs only when no HomeViewModel is
     * stored yet, and it builds one from the ServiceLocator repository using the application
     * context.
     */
    private fun getViewModel(): HomeViewModel {
        return ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val repository = ServiceLocator.instance(
                                activity!!.applicationContext

                        ).repository
                        @Suppress("UNCHECKED_CAST")
                        return HomeViewModel(repository) as T
                    }
                })[HomeViewModel::class.java]
    }

    /**
     * 初始化适配器
     */
    private fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        list_bottom.layoutManager = linearLayoutManager
        // Adapter retry callback. With no data yet it calls active again. With data and isInit set
        // it scrolls to the top and reactivates from scratch. Otherwise it asks the model to retry
        // the failed load.
        val adapter = HomeBottomAdapter({
            if (hasData) {
                if (isInit) {
                    mNestedScrollView.smoothScrollTo(0, 0)
                    model.active(param1 ?: "1")
                } else {
                    model.retry()
                }
            } else {
                model.active(param1 ?: "1")
            }
        }, activity!!)
                // Load the next page once the scroll view reaches its bottom
                mNestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{
                    // The test matches only at the exact bottom offset: for a child 3000 px tall
                    // inside a 1000 px viewport, loadMore fires when scrollY equals 2000.
                    v, _, scrollY, _, _ ->
                    if(scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        adapter.loadMore();
                    }
                })

        (list_bottom.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Change animations are turned off just before this line so that updated rows do not flash
        // when their content changes.
        list_bottom.adapter = adapter
        // Every banner emission rebinds the header and restarts turning with a 3 s interval.
        model.postsHeaderBanner.observe(viewLifecycleOwner, Observer {
            headerViewHolder.bind(it)
            headerViewHolder.convenientBanner.startTurning(3000)
        })

        model.posts.observe(viewLifecycleOwner, Observer {
            Log.d("Activity", "list: ${it?.size}")
            // A null or empty list is never submitted, so the adapter keeps whatever it showed
            // before.
            if (it != null && it.size > 0) {
                hasData = true
                adapter.submitList(it)
            } else {
                isInit = true
            }
        })
        model.networkState.observe(viewLifecycleOwner, Observer {
            if (adapter.currentList != null) {
                // isInit is true while the list holds 20 items or fewer: 20 gives true and 21
                // gives false. This steers the retry callback toward a full reactivation rather
                // than retry.
                isInit = adapter.currentList!!.size <= 20
                Log.d("Activity", "networkState adapter.currentList!!.size: ${adapter.currentList!!.size}")
            }
            adapter.setNetworkState(it)
        })
        model.refreshState.observe(viewLifecycleOwner, Observer {
            // The swipe spinner shows only while the refresh state is LOADING and clears on any
            // other state.
            swipe_refresh.isRefreshing = it == NetworkState.LOADING
        })
    }

    /**
     * 初始化下拉刷新
     */
    private fun initSwipeToRefresh() {
        // Pull-to-refresh reloads the list through the model and also requests the ad again.
        swipe_refresh.setOnRefreshListener {
            model.refresh()
            updateAds()
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * The argument goes into the fragment's arguments bundle so that onCreate can read it back
         * after the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
                NewsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }


}
