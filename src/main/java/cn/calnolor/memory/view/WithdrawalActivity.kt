/*
 * Shows the withdrawal screen from activity_withdrawal; tapping the record text starts
 * WithdrawalRecordActivity through clickWithTrigger. Views are found once and kept in viewCache by
 * id.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import org.jetbrains.anko.startActivity

class WithdrawalActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal
    }

    override fun initViews() {
        super.initViews()
        with(SPUtils.getData("csj_switch", 1, "key")) {
            this
        }
        (findCachedView(R.id.tv_resord) as TextView).clickWithTrigger {
            startActivity<WithdrawalRecordActivity>()
        }


    }

    @SuppressLint("UseSparseArrays")
    val viewCache = HashMap<Int, View?>()
    /**
     * Searches the view tree for an id only on first use and returns the stored instance
     * afterwards.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id).also {
            viewCache[id] = it
        }
    }
}
