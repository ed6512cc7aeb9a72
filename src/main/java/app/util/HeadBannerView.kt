/*
 * Shows a swipeable banner strip with a close button and a row of dot indicators. The header
 * layout is inflated without attaching it, and a pager is wired to a nested adapter. showBanners
 * hands picture URLs and banner records to the adapter as two parallel lists. It builds dots and
 * enables auto-scroll only when there is more than one banner. Page selection repaints the dots,
 * and dragging pauses auto-scroll. A tap on a page goes from the adapter's listener to openBanner,
 * which waits for a login check and then acts on the banner's tag.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.session.UserManager
import app.util.DelayedClickListener
import app.util.StringUtils
import com.iflytek.sparkdoc.R
import com.iflytek.sparkdoc.common.views.AutoHeightViewPager
import com.iflytek.sparkdoc.common.views.RadiusImage
import com.iflytek.sparkdoc.function.h5.activity.H5NewActivity

/**
 * parent is used only for layout params during inflation and for removal in hide. When it is null,
 * showBanners returns without doing anything.
 */
class HeadBannerView(
    private val activity: Activity,
    private val parent: ViewGroup?
) {

    /**
     * Receives the adapter position of the page that was tapped.
     */
    fun interface OnBannerSelectListener {
        fun onItemClick(position: Int)
    }

    companion object {
        /**
         * Turns a banner into its picture URL, using an empty string when StringUtils reports the
         * URL as empty. instantiateItem shows an error drawable for such entries.
         */
        private object BannerPictureUrlMapper : (CommonBanner) -> String {
            override fun invoke(notice: CommonBanner): String {
                return if (StringUtils.isNotEmpty(notice.pictureUrl)) notice.pictureUrl else ""
            }
        }
    }

    private var rootView: View? = null

    private var viewPager: AutoHeightViewPager? = null
    private var closeButton: ImageView? = null

    private var adapter: BannerPagerAdapter? = null
    /**
     * Set to true only after showBanners passes its guards, and reset to false by hide.
     */
    var hasData: Boolean = false

    private var indicatorLayout: LinearLayout? = null

    /**
     * External callback that receives the close button's click after it passes through the
     * delayed-click wrapper.
     */
    var closeListener: OnClickListener? = null
    private val closeClickListener = OnClickListener { v -> onCloseClicked(v) }

    /**
     * Runs at construction, so views and the adapter exist before the first showBanners call.
     */
    init {
        initView()
    }

    /**
     * Dragging pauses auto-scroll. Any other scroll state, such as settling or idle, resumes it,
     * so scrolling restarts once the user lets go.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pauseAutoScroll()
            } else {
                resumeAutoScroll()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Keeps the highlighted dot in step with the visible page.
        override fun onPageSelected(position: Int) {
            updateIndicator(position)
        }

    }

    /**
     * position comes from the same list given to adapter.setData, so it indexes the matching
     * banner. The item is resolved now, and the action runs only from checkLoginThen's Runnable.
     */
    private fun openBanner(items: List<CommonBanner>, position: Int) {
        val item = items[position]
        UserManager.getInstance().checkLoginThen(activity, Runnable { handleBannerAction(item) })
    }

    private fun handleBannerAction(commonBanner: CommonBanner) {
        // The click event is recorded before the login-gated dispatch below, carrying the banner's
        // id and action.
        val data: HashMap<String, String> = HashMap<String, String>()
        data["id"] = commonBanner.id
        data["jumpUrl"] = commonBanner.action
        Analytics.trackEventWithMap(
            "str_event_banner_click",
            R.string.str_event_banner_click,
            data
        )
        val tag = commonBanner.tag
        // Tag 2001 opens the action as a page in H5NewActivity. Tag 2002 launches an explicit
        // component. Any other tag, including null, ends after the analytics event.
        if (tag == null || tag != 2001L) {
            if (commonBanner.tag == 2002L) {
                try {
                    val params: Map<String, String> =
                        FileUtils3.parseParams(commonBanner.action, ",")
                    if (params.isEmpty()) return
                    val pkgName: String? = params["pkg_name"]
                    val className: String? = params["class_name"]
                    if (pkgName == null || className == null) return
                    val intent: Intent = Intent()
                    // Targets an explicit package and class, so no intent resolution takes place.
                    intent.setClassName(pkgName, className)
                    ActivityTransitionUtils.startActivityWithAnimation(activity, intent)
                } catch (ex: java.lang.Exception) {
                }
            }
            return
        }
        H5NewActivity.start(activity, commonBanner.action)
    }

    private fun onCloseClicked(v: View) {
        // The id check limits forwarding to the close button, even though the listener is shared
        // through bindClickListeners.
        if (v.id == R.id.iv_banner_close) {
            closeListener?.onClick(v)
        }
    }

    /**
     * Clears any previous dots and then adds count new ones, with only index 0 active. For
     * example, count 3 gives active, inactive, inactive. Margins are in pixels. showBanners later
     * re-syncs the dots to the pager's actual current item.
     */
    private fun buildIndicators(count: Int) {
        val layout: LinearLayout? = indicatorLayout
        layout?.removeAllViews()
        for (i in 0 until count) {
            val indicator: ImageView = ImageView(activity)
            if (i == 0) {
                indicator.setImageResource(R.drawable.shape_indicator_active2)
            } else {
                indicator.setImageResource(R.drawable.shape_indicator_inactive2)
            }
            val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(4, 0, 4, 0)
            indicator.setLayoutParams(params)
            val indicatorLayout1: LinearLayout? = indicatorLayout
            indicatorLayout1?.addView(indicator)
        }
    }

    /**
     * Does nothing if inflation produced no view. Otherwise it stops auto-scroll before detaching
     * from parent.
     */
    fun hide() {
        if (rootView != null) {
            hasData = false
            viewPager?.stopAutoScroll()
            parent?.removeView(rootView)
        }
    }

    fun getRootView(): View? {
        return rootView
    }

    private fun initView() {
        // attachToRoot is false, so the returned view is not added to parent here. Callers reach
        // it through getRootView.
        rootView = LayoutInflater.from(activity).inflate(
            R.layout.layout_head_banner_bar_view,
            parent,
            false
        )
        if (rootView != null) {
            rootView?.visibility = View.VISIBLE
        }
        viewPager = rootView?.findViewById<AutoHeightViewPager>(R.id.vp_banner)
        closeButton = rootView?.findViewById<ImageView>(R.id.iv_banner_close)
        indicatorLayout = rootView?.findViewById<LinearLayout?>(R.id.indicatorLayout)

        adapter = BannerPagerAdapter(activity, viewPager)
        viewPager?.setAdapter(adapter)
        // Keeps up to three pages on each side of the current one alive, so small banner sets are
        // not rebuilt on every swipe.
        viewPager?.setOffscreenPageLimit(3)
        // The close button is the only view passed.
        bindClickListeners(closeButton)
        setupListeners()
    }

    fun setupListeners() {
        registerPageListeners()
    }

    /**
     * 展示数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun showBanners(items: List<CommonBanner>?) {
        // Both guards return before hasData changes, so an empty or null list leaves the previous
        // banners shown.
        if (this.parent == null) return
        if (items == null || items.isEmpty()) return
        val size = items.size
        // For example, a single banner hides the dots and passes false to setAutoScroll, while
        // three banners show three dots and enable auto-scroll.
        if (size > 1) {
            buildIndicators(size) //构建点
            indicatorLayout?.setVisibility(View.VISIBLE)
        } else {
            indicatorLayout?.setVisibility(View.GONE)
        }
        // Built in the same order as items, so URL index i and banner index i describe the same
        // page.
        val banners: List<String> = items.map { item: CommonBanner -> BannerPictureUrlMapper(item) }
        adapter?.setData(banners, items)
        // Replaced on every call so that taps resolve against this items list and not an earlier
        // one.
        setupAdapterListener(items)
        hasData = true
        viewPager?.setAutoScroll(size > 1)
        // After notifyDataSetChanged the pager may keep a nonzero current item, so the dots are
        // re-aligned to it rather than left at index 0.
        viewPager?.let { pager ->
            updateIndicator(pager.getCurrentItem())
        }
        registerPageListeners()
    }

    private fun setupAdapterListener(items: List<CommonBanner>) {
        adapter?.setListener(OnBannerSelectListener { position: Int ->
            openBanner(items, position)
        })
    }

    /**
     * Each non-null view gets its own wrapped listener from the factory, and all of them delegate
     * to closeClickListener.
     */
    private fun bindClickListeners(vararg views: View?) {
        for (view in views) {
            view?.setOnClickListener(DelayedClickListener.FACTORY.create(closeClickListener))
        }
    }

    fun resumeAutoScroll() {
        viewPager?.startAutoScroll()
    }

    fun pauseAutoScroll() {
        viewPager?.stopAutoScroll()
    }

    /**
     * Assumes every child is an ImageView, which holds because buildIndicators adds nothing else.
     * A position with no matching dot leaves all dots inactive.
     */
    private fun updateIndicator(position: Int) {
        val indicatorLayout = this.indicatorLayout
        if (indicatorLayout == null) return
        val childCount = indicatorLayout.childCount
        for (i in 0 until childCount) {
            val indicator = indicatorLayout.getChildAt(i)
            val imageView = indicator as ImageView
            if (i == position) {
                imageView.setImageResource(R.drawable.shape_indicator_active2)
            } else {
                imageView.setImageResource(R.drawable.shape_indicator_inactive2)
            }
        }
    }

    private fun registerPageListeners() {
        // remove first so the listener is registered only once
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager?.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * 首页banner 适配器
     */
    class BannerPagerAdapter(
        private val activity: Activity?,
        private val viewPager: ViewPager?
    ) : PagerAdapter() {

        /**
         * imageUrls and items are parallel lists. getCount follows imageUrls, and instantiateItem
         * indexes both with the same position.
         */
        private var imageUrls: List<String>? = null
        private var items: List<CommonBanner>? = null
        private var listener: OnBannerSelectListener? = null

        override fun getCount(): Int {
            return if (imageUrls == null) 0 else imageUrls!!.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page's key object is its inflated view, which is what instantiateItem returns.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View?)
        }

        @SuppressLint("CheckResult")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(activity)
            val itemView = inflater.inflate(R.layout.layout_head_banner_bar_item_image, container, false)
            val imageView = itemView.findViewById<RadiusImage>(R.id.iv_banner_ad)!!
            val imageUrl = imageUrls!![position]
            imageView.setClickable(items!![position].isClickable)
            imageView.setOnClickListener(OnClickListener { view ->
                onItemClick(position, view)
                })
            // An empty URL loads the error drawable's resource id instead of a network address.
            val url: Any = if (StringUtils.isEmpty(imageUrl)) R.drawable.ic_net_error else imageUrl
                ImageUtils.loadImage(activity, url, imageView)
            container.addView(itemView)
            return itemView
        }


        private fun onItemClick(position: Int, view: View) {
            // Taps are dropped silently until setListener has been called.
            if (this.listener != null) {
                listener!!.onItemClick(position)
            }
        }

        fun setData(banners: List<String>, commonBanners: List<CommonBanner>) {
            this.imageUrls = banners
            this.items = commonBanners
            // Both lists are swapped before the notification, so the pager never sees counts that
            // disagree.
            notifyDataSetChanged()
        }

        fun setListener(selectListener: OnBannerSelectListener?) {
            this.listener = selectListener
        }
    }
}
