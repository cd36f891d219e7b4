/*
 * Lists withdrawal records in a vertical RecyclerView, optionally with ads. initViews reads
 * csj_switch and, when it is 1, puts a banner into express_container2 and starts a half-screen ad.
 * It then binds CommonAdapter to the shared items list, and each row gets a type label, a
 * formatted time and an amount.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.WithdrawalRecordBean
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.BannerTool
import frame.app.ui.base.CommonAdapter

class WithdrawalRecordActivity : BaseActivity() {

    private var adapter: CommonAdapter<WithdrawalRecordBean.DataBean>? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal_record
    }

    /**
     * The adapter renders this same list instance; it starts empty, so rows appear only once it
     * holds records and the adapter is told of them.
     */
    private var items: MutableList<WithdrawalRecordBean.DataBean> = mutableListOf()


    override fun initViews() {
        super.initViews()

        with(SPUtils.getData("csj_switch", 1, "key")) {
            // csj_switch defaults to 1 when unset, so ads show unless another value is stored.
            if (this == 1) {
                BannerTool.setBanner(findCachedView(R.id.express_container2) as FrameLayout, this@WithdrawalRecordActivity, 0, 0)
                AdHalfScreenTool.startHalfScreen(this@WithdrawalRecordActivity)
            }
            this
        }
        val recyclerView = findCachedView(R.id.rv_dataw) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = CommonAdapter(this, R.layout.item_withdrawal_record, items) { view: View, _: Int, item: WithdrawalRecordBean.DataBean ->
            val tvType = view.findViewById<View>(R.id.tv_type) as TextView
            val tvTime = view.findViewById<View>(R.id.tv_time) as TextView
            val tvGains = view.findViewById<View>(R.id.tv_gains) as TextView
            // Only an out_type of exactly "wechat" gets the specific label; any other value, null
            // included, gets the plain withdrawal label.
            if (item.out_type == "wechat") {
                tvType.text = "微信提现"
            } else {
                tvType.text = "提现"
            }
            // TimeTool formats create_time with a pattern holding date, hour, minute and second.
            tvTime.text = "日期: ${TimeTool().timestampToTime(item.create_time, "yyyy-MM-dd HH时mm分ss秒")}"
            // The cash value is shown followed by the yuan unit character.
            tvGains.text = "${item.cash}元"
        }
        recyclerView.adapter = adapter
        // With nested scrolling off, the list scrolls together with an enclosing scroll container.
        recyclerView.isNestedScrollingEnabled = false

    }

    @SuppressLint("UseSparseArrays")
    val viewCache = HashMap<Int, View?>()
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id).also {
            viewCache[id] = it
        }
    }
}
