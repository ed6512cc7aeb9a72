/*
 * Shows a two-column, searchable grid of the user's own material articles, fed by the person
 * LiveData streams of MaterialViewModel. A search, a network reconnect, a swipe refresh or a
 * finished delete goes through resetAndLoad, which clears the accumulated set and asks the view
 * model for the first page with the current keyword. LoadMoreScrollHelper calls onLoadMore for
 * later pages. Each emitted page is merged into the materials set, and the whole set is re-sorted
 * newest first before going to the adapter. A long press opens a bottom sheet whose rename and
 * delete actions call the view model and announce the change through EventEmitter.
 */
package app.material.article

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.NetworkUtils
import com.iflytek.sparkdoc.R
import com.iflytek.sparkdoc.common.views.EmptyView
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto
import com.iflytek.sparkdoc.material.activity.MaterialPreviewActivity

import app.editor.selection.BaseFragment
import app.event.EventEmitter
import app.dialog.CustomTipDialog
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog
import app.dialog.RenameDialog
import com.blankj.utilcode.util.KeyboardUtils
import app.list.adapter.BaseRecyclerAdapter
import app.util.Analytics
import app.util.ActivityTransitionUtils
import app.util.DateTimeUtils
import app.util.ListPageCallback
import app.util.DelayedClickListener
import app.util.StringUtils
import app.session.UserManager
import app.viewmodel.FsOptViewModel
import app.viewmodel.MaterialViewModel
import app.viewmodel.UserViewModel
import material.MaterialArticleListAdapter
import ui.LoadMoreScrollHelper

/**
 * Serves as its own paging callback and its own item click and long-click listener, so the adapter
 * and LoadMoreScrollHelper call straight back into this fragment.
 */
class MaterialPersonSearchFragment : BaseFragment(), ListPageCallback,
        BaseRecyclerAdapter.OnItemSelectListener<MaterialArticleModelDto>,
        BaseRecyclerAdapter.OnItemLongClickListener<MaterialArticleModelDto> {

    /**
     * Holds every page received since the last resetAndLoad; a LinkedHashSet drops items equal
     * under the DTO's equals, so a repeated item from a later page is not listed twice.
     */
    private val materials: HashSet<MaterialArticleModelDto> = LinkedHashSet()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: EmptyView? = null
    private var netErrorView: EmptyView? = null
    private var searchEdit: EditText? = null
    private var clearButton: ImageView? = null
    private var adapter: MaterialArticleListAdapter? = null
    private var loadMoreHelper: LoadMoreScrollHelper? = null
    /**
     * Null until onSearch first runs, then the field text or an empty string; it is passed to
     * every load and to the adapter, and updateEmptyView picks its artwork by it.
     */
    private var keyword: String? = null

    private var materialViewModel: MaterialViewModel? = null
    private var fsOptViewModel: FsOptViewModel? = null
    private var userViewModel: UserViewModel? = null

    /**
     * Registered in onStart and removed in onStop, so a reconnect while started reloads from page
     * one; a disconnect only logs.
     */
    private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            logDebug("onConnected", "$networkType")
            resetAndLoad()
        }

        override fun onDisconnected() {
            logDebug("onDisconnected")
        }
    }

    private val searchTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // The clear button is visible only while the field holds text.
        override fun afterTextChanged(s: Editable?) {
            if (s?.length == 0) {
                clearButton?.visibility = View.GONE
            } else {
                clearButton?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarWhite()

        materialViewModel = createViewModelProvider().get(MaterialViewModel::class.java)
        materialViewModel?.setRestricted(true)

        fsOptViewModel = createViewModelProvider().get(FsOptViewModel::class.java)
        userViewModel = createViewModelProvider().get(UserViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed;
        // they are attached after onViewCreated has bound the views.
        materialViewModel?.run {
            personLoading.observe(viewLifecycleOwner) { swipeRefreshLayout?.isRefreshing = it }
            // A failure swaps the list and empty view for the network-error view; a false value
            // changes nothing.
            personLoadFailed.observe(viewLifecycleOwner) {
                if (it == true) {
                    showViews(netErrorView)
                    hideViews(recyclerView, emptyView)
                }
            }
            personArticleList.observe(viewLifecycleOwner) {
                // Clearing the helper's loading flag lets the next scroll to the bottom trigger
                // onLoadMore again.
                loadMoreHelper?.isLoading = false

                val materialArticleModels = it
                // The empty view appears only when this page is empty and nothing was accumulated
                // before, so an empty later page leaves the current list on screen.
                if (materialArticleModels.isNullOrEmpty() && materials.isEmpty()) {
                    updateEmptyView()
                    showViews(emptyView)
                    hideViews(netErrorView, recyclerView)
                } else {
                    showViews(recyclerView)
                    hideViews(netErrorView, emptyView)

                    // Merging before copying means the adapter always receives the full
                    // accumulated result, not just the new page.
                    materials.addAll(materialArticleModels!!)

                    val materialArticles = mutableListOf<MaterialArticleModelDto>()
                    materialArticles.addAll(materials)

                    if (materialArticles.count() > 1) {
                        // Newest first
                        materialArticles.sortWith(object : Comparator<MaterialArticleModelDto?> {
                            override fun compare(o1: MaterialArticleModelDto?, o2: MaterialArticleModelDto?): Int {
                                val t1 = DateTimeUtils.parseMillis(o2!!.createTime)
                                val t2 = DateTimeUtils.parseMillis(o1!!.createTime)
                                return compareValues(t1, t2)
                            }
                        })
                    }

                    adapter?.setMaterials(materialArticles, keyword, true)
                }
            }
        }

        userViewModel?.run {
            userInfoLiveData?.observe(viewLifecycleOwner) { userInfo ->
                userInfo.isVipOrSVip()
            }
        }
        userViewModel?.initUserInfo()

        // The first load runs once views and observers exist, while keyword is still null.
        resetAndLoad()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material_person_search_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        clearButton = view.findViewById(R.id.iv_material_person_search_clear)
        val cancel = view.findViewById<View>(R.id.tv_material_person_search_cancel)
        val searchIcon = view.findViewById<View>(R.id.iv_material_person_search)
        searchEdit = view.findViewById(R.id.ed_material_person_search)

        searchEdit?.addTextChangedListener(searchTextWatcher)
        // Search, Done, or a hardware Enter key-down all run onSearch; returning true consumes the
        // event, and any other action is left to the default handling.
        searchEdit?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                onSearch()
                true
            } else false
        }

        setClickListeners(searchIcon, clearButton, cancel)
        // The delay lets the field attach before it takes focus; showSearchKeyboard rechecks
        // isFragmentAlive because the fragment may be gone by then.
        postDelayed({ showSearchKeyboard() }, 200)

        swipeRefreshLayout = view.findViewById(R.id.srl_rv_container)
        recyclerView = view.findViewById(R.id.rv_list_view)
        // setupRecyclerView, called below, replaces this with a two-column grid.
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())

        emptyView = view.findViewById(R.id.ev_empty)
        // At this point no search has run, so the no-keyword icon and prompt are applied.
        updateEmptyView()

        netErrorView = view.findViewById(R.id.ev_net_error)

        setupSwipeRefresh()
        setupRecyclerView()
    }

    /**
     * Detaches the text watcher and the load-more scroll listener from the views still held in the
     * fields.
     */
    override fun onDestroy() {
        searchEdit?.removeTextChangedListener(searchTextWatcher)
        recyclerView?.clearOnScrollListeners()

        super.onDestroy()
    }

    private fun finishActivity(activity: Activity) {
        activity.finish()
    }

    /**
     * No keyword and a non-empty keyword select different icon and prompt resources.
     */
    private fun updateEmptyView() {
        if (StringUtils.isEmpty(keyword)) {
            emptyView?.setIconSrc(R.drawable.ic_empty_list3)
            emptyView?.setPrompt(R.string.str_empty3)
        } else {
            emptyView?.setIconSrc(R.drawable.ic_empty_list2)
            emptyView?.setPrompt(R.string.str_empty)
        }
    }

    fun loadData() {
        materialViewModel?.loadPersonArticles(keyword)
    }

    fun onSearch() {
        // An empty field stores "" rather than null, so after the first search keyword is never
        // null.
        keyword = if (searchEdit?.text?.length == 0) {
            ""
        } else {
            searchEdit?.text.toString()
        }

        resetAndLoad()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEventSimple("str_event_material_article_person", R.string.str_event_material_article_person, "1.0.0")
    }

    override fun onStart() {
        super.onStart()
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
    }

    override fun onStop() {
        super.onStop()
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    /**
     * Clearing first is required: otherwise the observer would merge the first page of the new
     * query into the old results.
     */
    fun resetAndLoad() {
        materials.clear()
        loadData()
        hideKeyboard()
    }

    private fun onSwipeRefresh() {
        // Guests get no reload, so the spinner that the pull gesture started is switched off by
        // hand.
        if (UserManager.getInstance().isGuest) {
            swipeRefreshLayout!!.isRefreshing = false
        } else {
            resetAndLoad()
        }
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout?.setOnRefreshListener { onSwipeRefresh() }
    }

    /**
     * Reuses the current keyword, so paging continues the same search.
     */
    override fun onLoadMore() {
        materialViewModel?.loadMorePersonArticles(keyword)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        // Two columns per row; this overrides the linear manager set in onViewCreated.
        recyclerView!!.layoutManager = GridLayoutManager(context, 2)

        adapter = MaterialArticleListAdapter().also { it.setItemSelectListener(this) }
        adapter?.run {
            this.setItemLongClickListener(this@MaterialPersonSearchFragment)
        }

        recyclerView!!.adapter = adapter
        // The helper watches the list's scrolling and calls onLoadMore here; its isLoading flag is
        // reset by the list observer.
        loadMoreHelper = LoadMoreScrollHelper(recyclerView, this)
    }

    override fun onItemSelect(dto: MaterialArticleModelDto?, position: Int) {
        if (dto != null) {
            openPreview(dto.id, dto.title)
        }
    }

    override fun onItemLongClick(dto: MaterialArticleModelDto?, position: Int) {
        if (dto == null) return
        // With no context (the fragment is detached) the dialog is not shown.
        context?.let { ctx ->
            val materialMoreDialog = CustItemBottomDialog { dialog, view ->
                onMoreItemClick(dto, ctx, position, dialog, view)
            }
            // Row titles and icons come from parallel resource arrays; onMoreItemClick tells rows
            // apart by comparing the row's tag string with the rename and delete strings.
            materialMoreDialog.setTitleAndCheckArray(resources.getStringArray(R.array.material_person_more_title), resources.obtainTypedArray(R.array.material_person_more_title_drawable))
                    .show(childFragmentManager, "dialog_material_person_more_type_tag\u2122")
        }
    }

    private fun onMoreItemClick(dto: MaterialArticleModelDto, ctx: Context, position: Int, dialog: Dialog, itemView: View) {
        // The tag must be a String, and matching is by text, so the array entries must equal
        // R.string.rename and R.string.delete to have any effect.
        val item = itemView.tag as String
        // Offline taps are ignored.
        if (!isNetworkOnline()) return

        if (item == getStringSafe(R.string.rename)) {
            val title = dto.title
            val renameDialog = RenameDialog(ctx, 50)
            renameDialog.show()
            renameDialog.setOnDismissListener { dismiss ->
                onRenameDismiss(dismiss)
            }
            // The dialog is shown first, then given its default text and confirm callback.
            renameDialog.setDefaultText(title)
                    .setCallback { confirm -> onRenameConfirm(dto, position, confirm) }
        } else if (item == getStringSafe(R.string.delete)) {
            val confirmDialog = CustomTipDialog(ctx)
            confirmDialog.show()
            // The sure button starts deletion; the rest of the chain only styles the dialog.
            confirmDialog.setSureListener { onDeleteConfirm(dto) }
                    .setTitle("删除提示")
                    .setContentAligned("确定删除该素材？", true)
                    .setSureTextColor(ctx.getColor(R.color.font_color_siyuan))
                    .setSureBackground(ctx.getDrawable(R.drawable.shape_rename_delete_btn))
        }
    }

    /**
     * Wraps onViewClick in DelayedClickListener.wrap, and setClickListeners gives the search icon,
     * clear and cancel views this same listener.
     */
    private val clickListener: View.OnClickListener = DelayedClickListener.wrap { v: View -> onViewClick(v) }

    private fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_material_person_search -> onSearch()
            R.id.iv_material_person_search_clear -> searchEdit?.setText("")
            R.id.tv_material_person_search_cancel -> {
                searchEdit?.let {
                    it.setText("")
                    hideKeyboard()
                }

                // Cancel clears the field and hides the keyboard, then finishes the host activity
                // if one is attached.
                runWithActivity { finishActivity(it) }
            }
        }
    }

    fun setClickListeners(vararg views: View?) {
        for (view in views) {
            view?.setOnClickListener(clickListener)
        }
    }

    private fun showSearchKeyboard() {
        if (!isFragmentAlive) return

        searchEdit?.let {
            it.requestFocus()
            KeyboardUtils.showSoftInput(it)
        }
    }

    private fun openPreview(id: String, title: String) {
        runWithActivity {
            startPreviewActivity(id, title, it)
        }
    }

    /**
     * The extras tell the preview screen which article to open, its title, and that it comes from
     * the personal list.
     */
    private fun startPreviewActivity(id: String, title: String, activity: Activity) {
        val intent = Intent(activity, MaterialPreviewActivity::class.java)
        intent.putExtra("key_material_preview_id", id)
        intent.putExtra("key_material_preview_title", title)
        intent.putExtra("key_material_person", true)
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent)
    }

    private fun onRenameDismiss(dismiss: DialogInterface?) {
    }

    /**
     * On success the DTO is edited in place and only its row is refreshed, without a reload; other
     * screens get the id and new title through the emitted pair. It returns true to the dialog
     * right away, before the result arrives.
     */
    private fun onRenameConfirm(dto: MaterialArticleModelDto, position: Int, confirm: String): Boolean {
        sendEmptyEvent()
        val renameMaterialLiveData = materialViewModel?.renameMaterial(dto.id, confirm)
        renameMaterialLiveData?.observe(viewLifecycleOwner) { success ->
            releaseResources()
            if (success) {
                showToast("重命名成功")
                dto.title = confirm
                adapter?.updateItem(position, dto)
                EventEmitter.instance.emit("key_event_material_change_name", Pair(dto.id, dto.title))
            } else {
                showToast("重命名失败")
            }
        }

        return true
    }

    /**
     * On success the list reloads from page one instead of removing a single row, then the id is
     * emitted with true so other screens can react.
     */
    private fun onDeleteConfirm(dto: MaterialArticleModelDto) {
        sendEmptyEvent()
        val requestArticleRemoval = materialViewModel?.requestArticleRemoval(dto.id)
        requestArticleRemoval?.observe(viewLifecycleOwner) { success ->
            releaseResources()
            if (success) {
                showToast("删除成功")
                resetAndLoad()
                EventEmitter.instance.emit("key_event_material_change_delete", Pair(dto.id, true))
            } else {
                showToast("删除失败")
            }
        }
    }

    /**
     * Does nothing while detached; onHiddenChanged applies it again each time the fragment becomes
     * visible.
     */
    private fun setStatusBarWhite() {
        val act = activity ?: return
        act.window.statusBarColor = act.getColor(R.color.white)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setStatusBarWhite()
        }
    }

    override fun getPageName(): String {
        return "MaterialPersonSearchFragment"
    }

    companion object {

    }
}
