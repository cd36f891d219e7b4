/*
 * Shows a list of reward records and gives a shortcut to the withdrawal screen. One CommonAdapter
 * is bound to dataList and draws each record as a row with a name, a formatted time and a gift
 * name. The button opens WithdrawalActivity.
 */
package cn.calnolor.memory.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.JBRewordsBean
import cn.calnolor.memory.tool.TimeTool
import cn.calnolor.memory.tool.clickWithTrigger
import frame.app.ui.base.CommonAdapter
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    private var adapter: CommonAdapter<JBRewordsBean.DataBean>? = null
    private var dataList: MutableList<JBRewordsBean.DataBean> = ArrayList()


    override fun initViews() {
        super.initViews()

        findViewById<RecyclerView>(R.id.rv_data1).layoutManager = LinearLayoutManager(activity)
        // The binder takes the row view and the record. It ignores the position and fills three
        // TextViews from fname, convert_time and gname.
        adapter = CommonAdapter<JBRewordsBean.DataBean>(this, R.layout.item_jb_history, dataList) { view, _, item ->
            val tvName = view.findViewById<View>(R.id.tv_item_1) as TextView
            val tvTime = view.findViewById<View>(R.id.tv_item_2) as TextView
            val tvGift = view.findViewById<View>(R.id.tv_item_3) as TextView
            tvName.text = item.fname
            tvTime.text =
                TimeTool().timestampToTime2(item.convert_time, "yyyy-MM-dd HH:mm:ss")
            tvGift.text = item.gname
        }
        findViewById<RecyclerView>(R.id.rv_data1).adapter = this.adapter
        // With nested scrolling off, the list does not scroll on its own and moves with its
        // scrolling parent.
        findViewById<RecyclerView>(R.id.rv_data1).isNestedScrollingEnabled = false


        findViewById<TextView>(R.id.tv_tx).clickWithTrigger {
            startActivity<WithdrawalActivity>()
        }
    }
}
