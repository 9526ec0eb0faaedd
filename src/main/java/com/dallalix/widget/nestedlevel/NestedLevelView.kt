/*
 * A vertical list that drills down through nested levels of IBreadcrumbsData items, keeping the
 * chain of chosen parents in nestedLevelStack and the depth in nCurrentLevel, with the parent for
 * a level looked up by get(level). Entering a level, going back or picking a breadcrumb changes
 * the stack and level, then beginLoadData resets paging, shows the loading view and asks the
 * ILoadDataListener for data. The caller reports the result through onFinishLoadData. An optional
 * breadcrumb listener hears of level changes and calls back through onChangeParent.
 */
package com.dallalix.widget.nestedlevel

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dallalix.widget.LoadingView
import com.dallalix.widget.R
import com.dallalix.widget.nestedlevel.bean.IBreadcrumbsData
import com.dallalix.widget.nestedlevel.listener.ILoadDataListener
import com.dallalix.widget.nestedlevel.listener.IOnChangeParentListener
import com.dallalix.widget.nestedlevel.listener.NestedLevelViewInteractiveListener
import com.dallalix.widget.nestedlevel.util.ArrayStack
import com.dallalix.widget.refreshlayout.SmartRefreshLayout
import com.dallalix.widget.refreshlayout.api.RefreshLayout
import com.dallalix.widget.refreshlayout.listener.OnLoadMoreListener

class NestedLevelView<T : IBreadcrumbsData> : LinearLayout, IOnChangeParentListener<T> {
    private val nestedLevelStack = ArrayStack<T>()
    /**
     * Still false when init runs, because property initializers run before the secondary
     * constructor bodies, so init always disables load-more and refresh. Only enableLoadMore turns
     * paging on.
     */
    private var nNeedLoadMore   : Boolean  = false
    private var nCurrentLevel   : Int      = 0
    /**
     * Last page confirmed by onFinishLoadData. Every level change resets it to 0.
     */
    private var nPageNo         : Int      = 0
    private var nLoadDataListener : ILoadDataListener<T>? = null
    private var nBreadCrumbView : NestedLevelViewInteractiveListener<T>? = null
    private lateinit var nRecyclerView : RecyclerView
    private lateinit var nSmartRefreshLayout : SmartRefreshLayout
    private lateinit var nLoadingView : View
    private lateinit var nProgressView: LoadingView

    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = LinearLayout.VERTICAL
        val view = LayoutInflater.from(context).inflate(R.layout.lib_nestedlevel_list, this)
        nRecyclerView = view.findViewById(R.id.rv_content)
        nSmartRefreshLayout = view.findViewById(R.id.refreshLayout)
        nRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        nLoadingView = view.findViewById(R.id.loadingView)
        nProgressView = view.findViewById(R.id.progressView)
        nProgressView.setLoadingAnimationColor(Color.parseColor("#999999"))

        if (nNeedLoadMore) {
            initRefreshLayout()
        } else {
            //不允许上拉加载下拉刷新
            nSmartRefreshLayout.setEnableLoadMore(false)
            nSmartRefreshLayout.setEnableRefresh(false)
        }

    }

    private fun initRefreshLayout() {
        nSmartRefreshLayout.setEnableRefresh(false)
        nSmartRefreshLayout.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests the page after the last confirmed one, so after page 2 is reported,
                // pulling up asks for page 3 of the current level's parent.
                loadDataByLevelPage(nCurrentLevel, nPageNo + 1)
            }
        })

    }

    /**
     * 根据层级和页码号重新加载数据
     */
    private fun loadDataByLevelPage(level: Int, pageNo: Int) {
        // A level with no stored parent throws instead of loading.
        val parent = nestedLevelStack.get(level)
        if (parent == null) {
            throw  NullPointerException()
        } else {
            loadDataByPage(parent, pageNo)
        }
    }

    private fun loadDataByPage(parent: T , pageNo: Int) {
        nLoadDataListener?.loadDataByPage(parent, pageNo)
    }

    fun onFinishLoadData(pageNo: Int, parent: T, isNoMoreData: Boolean) {
        // Results for a parent that is no longer at the current level are ignored. For example, a
        // late reply for level 1 after the user moved to level 2 leaves the loading view and
        // nPageNo untouched.
        val stackLevel = nestedLevelStack.getIndex(parent)
        if (nCurrentLevel == stackLevel) {
            hideLoadingView()
            nPageNo = pageNo
            nSmartRefreshLayout.setNoMoreData(isNoMoreData)
            // Ends the pull-up animation whether or not more data remains.
            nSmartRefreshLayout.finishLoadMore()
        }
    }

    fun onFinishLoadData(parent: T) {
        // 只有当前层级的数据加载完成时才隐藏加载视图
        val stackLevel = nestedLevelStack.getIndex(parent)
        if (nCurrentLevel == stackLevel) {
            hideLoadingView()
        }
    }


    /**
     * 显示LoadingView
     */
    private fun showLoadingView() {
        if (nLoadingView.visibility != VISIBLE) {
            nLoadingView.visibility = VISIBLE
        }
        nSmartRefreshLayout.visibility = GONE
    }

    /**
     * 隐藏LoadingView
     */
    private fun hideLoadingView() {
        // Stops any running animation on the progress view before the list is shown again.
        nProgressView.animate().cancel()
        nLoadingView.visibility = GONE
        nSmartRefreshLayout.visibility = VISIBLE
    }

    fun setLoadDataListener(loadDataListener: ILoadDataListener<T>) {
        nLoadDataListener = loadDataListener
    }

    /**
     * 入栈并开始加载数据
     */
    fun toNextLevel(parent: T) {
        // Push and increment come before loading, because paged loading finds the parent through
        // get(nCurrentLevel).
        nestedLevelStack.push(parent)
        nCurrentLevel ++
        beginLoadData(parent)
        nBreadCrumbView?.onEnterNextLevel(parent.getBreadcrumbName(), parent)
    }

    /**
     * 重新加载当前页面的数据
     */
    fun reLoadCurrentLevel() {
        // Does nothing when no parent is stored for the current level, for example before setRoot.
        val parent = nestedLevelStack.get(nCurrentLevel) ?: return
        beginLoadData(parent)
    }

    /**
     * 返回上一级
     */
    fun toPreLevel(): Boolean {
        // Returning false lets the caller handle back itself at the root.
        if (nCurrentLevel == 0) {
            //根层级无法再返回
            return false
        }
        // The level drops only when popUtil returns a parent, which then becomes the one loaded.
        val parent = nestedLevelStack.popUtil(nCurrentLevel - 1) ?: return false
        nCurrentLevel --
        beginLoadData(parent)
        nBreadCrumbView?.onEnterPreLevel(parent.getBreadcrumbName(), parent)
        return true
    }

    private fun beginLoadData(parent: T) {
        // Clears the page to 0 and the no-more-data flag, so a new level starts paging from its
        // first page.
        reset()
        showLoadingView()
        if (nNeedLoadMore) {
            // With paging on, this loads page 0 of whichever parent sits at nCurrentLevel, so
            // callers must update the level first.
            loadDataByLevelPage(nCurrentLevel, nPageNo)
        } else {
            nLoadDataListener?.loadData(parent)
        }
    }

    private fun reset() {
        nPageNo = 0
        if (nNeedLoadMore) {
            nSmartRefreshLayout.setNoMoreData(false)
            nSmartRefreshLayout.finishLoadMore()
        }
    }

    fun enableLoadMore() {
        nNeedLoadMore = true
        nSmartRefreshLayout.setEnableLoadMore(true)
        // initRefreshLayout keeps pull-down refresh off and attaches the load-more listener.
        initRefreshLayout()
    }

    fun setAdapter(recyclerViewAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        nRecyclerView.adapter = recyclerViewAdapter
    }

    /**
     * 设置根节点的数据
     */
    fun setRoot(root : T) {
        nestedLevelStack.clear()
        // 面包屑也从新的根开始
        (nBreadCrumbView as? BreadCrumbsView<*>)?.popDataListUntil(-1)
        nestedLevelStack.push(root)
        nCurrentLevel = 0
        beginLoadData(root)
        nBreadCrumbView?.onEnterNextLevel(root.getBreadcrumbName(), root)
    }

    /**
     * 绑定交互型面包屑
     */
    fun bindInteractiveListener(nestedLevelViewInteractiveListener: NestedLevelViewInteractiveListener<T>) {
        nBreadCrumbView = nestedLevelViewInteractiveListener
        // Registers this view so breadcrumb taps come back through onChangeParent.
        nBreadCrumbView?.setOnChangeParentListener(this)
    }
    /**
     * 面包屑 Item 被进行切换 parent
     */
    override fun onChangeParent(parent: T) {
        onBreadCrumbSelect(parent)
    }

    fun onBreadCrumbSelect(parent: T) {
        // The selected parent's stack index becomes the current level, and the stack is popped
        // with popUtil down to it. Unlike toPreLevel, the breadcrumb listener is not notified
        // here.
        val stackLevel = nestedLevelStack.getIndex(parent)
        nestedLevelStack.popUtil(stackLevel)
        nCurrentLevel = stackLevel
        beginLoadData(parent)
    }

    fun getParents(): MutableList<T> {
        return nestedLevelStack.getAll()
    }
}
