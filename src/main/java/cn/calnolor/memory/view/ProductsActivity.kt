/*
 * Shows a grid of products fetched from the server and sends each tap to a login flow, an unlock
 * dialog or a web page. initViews builds an adapter that binds each row, attaches it to the list
 * and then calls loadProducts, which replaces the data on the main thread when the response is
 * "ok". onProductClick checks the stored token, reports a visit and then opens Web3Activity or
 * showUnlockDialog. When the stored switch is 1, the dialog runs a reward flow whose callback
 * records the id under the phone's unlocked list and reloads the products so the rows bind again.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.ProductBean
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.ChannelName
import cn.calnolor.memory.tool.GetPhoneTool
import cn.calnolor.memory.tool.ProductTool
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.RewardTool
import cn.calnolor.memory.tool.loadRoundCornerImage2

import frame.app.ui.base.CommonAdapter
import memory.ui.core.dialog.CustomDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_products.*

import org.jetbrains.anko.startActivity

class ProductsActivity : BaseActivity() {


    /**
     * Starts empty, so the adapter built in initViews shows nothing until loadProducts replaces
     * this list.
     */
    var products: List<ProductBean.DataBean> = ArrayList()
    /**
     * Null until initViews runs; loadProducts dereferences it with !!, so it must not be called
     * before initViews.
     */
    private var adapter: CommonAdapter<ProductBean.DataBean>? = null

    @SuppressLint("NewApi")
    override fun initViews() {
        super.initViews()
        //获取CSJ开关状态  0 关闭  1 打开
        SPUtils.getData("csj_switch", 1, "key")
        adapter = CommonAdapter<ProductBean.DataBean>(this, R.layout.item_products_grid, products) { view, _, data ->
            val name = view.findViewById(R.id.tv_p_name) as TextView
            val icon = view.findViewById(R.id.iv_p_icon) as ImageView
            val button = view.findViewById(R.id.btn_p_get) as TextView
            val rate = view.findViewById(R.id.tv_p_rate) as TextView
            val maxlimit = view.findViewById(R.id.tv_p_maxlimit) as TextView
            val perid = view.findViewById(R.id.tv_p_perid) as TextView
            val tag1 = view.findViewById(R.id.iv_p_tag1) as TextView
            val tag2 = view.findViewById(R.id.iv_p_tag2) as TextView
            // Both tags are hidden before binding, so a view reused from an earlier item does not
            // keep its tags; only the first two are shown, so tags ["a","b","c"] show a and b.
            tag1.visibility = View.GONE
            tag2.visibility = View.GONE
            if (data.tags != null && data.tags.isNotEmpty()) {
                tag1.visibility = View.VISIBLE
                tag1.text = data.tags[0]
                if (data.tags.size > 1) {
                    tag2.visibility = View.VISIBLE
                    tag2.text = data.tags[1]
                }
            }
            name.text = data.name
            // When isUnlock is true, the row shows the unlock label, a local icon and the selected
            // state instead of the remote icon.
            val isUnlock = ProductTool { }.isUnlock(data)
            button.isSelected = isUnlock
            if (isUnlock) {
                button.text = "立即解锁"
                icon.setImageResource(R.mipmap.icon_unlock)
            } else {
                button.text = "去拿钱"
                icon.loadRoundCornerImage2(data.icon)
            }
            maxlimit.text = data.max_amount.toInt().toString()
            rate.text = data.rate.toString() + "%"
            perid.text = data.perid
            view.clickWithTrigger { onProductClick(data) }
        }
        RecyclerViewTool.setAdapterRv4(adapter, this, rv_product_all)

        // Called last because its callback needs the adapter created above.
        loadProducts()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_products
    }

    fun loadProducts() {
        val channel = ChannelName.getChannel(MyApp.instanceDelegate)
        RetrofitUtil.retrofitService.listProducts(10, 1, 50, channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ProductBean> {
                // If an "ok" response has an empty list, products becomes empty but the adapter
                // keeps its earlier rows.
                if (it.msg == "ok") {
                    products = it.data
                    if (products.size > 0) {
                        adapter!!.setData(products)
                    }
                }
            }, IgnoreErrorConsumer.instance)
    }

    fun onProductClick(data: ProductBean.DataBean) {
        // With no stored token the phone pager opens and no visit is posted.
        val token = SPUtils.getData("token", "") as String?
        if (token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(this)
        } else {
            // Posted before the lock check, so a confirmed unlock in the dialog calls postUV a
            // second time.
            ProductTool { }.postUV(data.id)
            if (ProductTool { }.isUnlock(data)) {
                showUnlockDialog(this, data)
            } else {
                startActivity<Web3Activity>(Web3Activity.KEY_URL to data.link, Web3Activity.KEY_TITLE to data.name)
            }
        }
    }

    /**
     * 显示解锁对话框
     */
    fun showUnlockDialog(activity: Activity, data: ProductBean.DataBean) {
        CustomDialog(activity, R.layout.dialog_unlock) { dialog ->
            val cancel = dialog.findViewById<TextView>(R.id.btn_unlock_cancel)
            val sure = dialog.findViewById<TextView>(R.id.btn_unlock_sure)
            cancel.clickWithTrigger { dialog.dismiss() }
            sure.clickWithTrigger {
                //获取CSJ开关状态  0关闭  1打开
                val csjSwitch = SPUtils.getData("csj_switch", 1, "key")
                if (csjSwitch == 1) {
                    RewardTool.startReward(activity)
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onClick(type: Int) {
                            // Reset on every callback, before the type check.
                            SPUtils.putData("callback_status", 0)
                            // Any type other than 4 or 5 leaves the dialog open and records
                            // nothing.
                            if (type != 4 && type != 5) return
                            ProductTool { }.postUV(data.id)
                            val phoneInfo = SPUtils.getData("phone", "")
                            // The stored key includes the phone number, so each number keeps its
                            // own list of unlocked ids.
                            val unlocked = SPUtils.getData("unlock_all_id$phoneInfo", "", "key")
                            // Each id is wrapped in '#': starting from "", id 7 gives "#7#", and
                            // then id 12 gives "#7##12#".
                            SPUtils.putData("unlock_all_id$phoneInfo", unlocked + "#${data.id}#", "key")
                            startActivity<Web3Activity>(Web3Activity.KEY_URL to data.link, Web3Activity.KEY_TITLE to data.name)
                            // Reloading binds the rows again, so isUnlock is evaluated once more
                            // for each product.
                            loadProducts()
                            dialog.dismiss()
                        }
                    })
                } else {
                    // With the switch off there is no reward step, and the page opens at once.
                    ProductTool { }.postUV(data.id)
                    startActivity<Web3Activity>(Web3Activity.KEY_URL to data.link, Web3Activity.KEY_TITLE to data.name)
                    dialog.dismiss()
                }
            }
        }.show()
    }

    class IgnoreErrorConsumer : Consumer<Throwable> {
        companion object {
            /**
             * One shared instance serves as the error handler for every request.
             */
            val instance = IgnoreErrorConsumer()
        }

        override fun accept(t: Throwable) {
        }
    }

}
