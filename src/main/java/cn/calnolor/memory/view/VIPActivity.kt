/*
 * Shows the VIP plans fetched from the server, lets the user pick one, and starts a WeChat payment
 * for it. Plans appear twice: in a recycler grid driven by the adapter over vipList, and in three
 * fixed cards (ll_vip, ll_2vip, ll_3vip) that getVIP fills in. The chosen plan is kept in
 * selectedVip, and startAn and startAn2 show it by resizing cards. Every resume calls getUserInfo,
 * which sets the pay button's selected state from membership status. checkAndPay reads that state
 * to either request an order through payVIP or show a toast, and payVIP passes the prepay data to
 * sendWxPayRequest through the wxApi registered in initData.
 */
package cn.calnolor.memory.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.calnolor.memory.R
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.bean.UserBean
import cn.calnolor.memory.bean.VIPBean
import cn.calnolor.memory.bean.WXPayBean
import cn.calnolor.memory.manager.UserModelManager
import cn.calnolor.memory.model.UserModel
import cn.calnolor.memory.net.RetrofitUtil
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.RecyclerViewTool
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.dp2px
import cn.calnolor.memory.tool.loadCircleImage2

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import frame.app.ui.base.CommonAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.random.Random

import unnamed.ResultObserver

class VIPActivity : BaseActivity() {

    /**
     * Binds each plan to item_vip; its click handler keeps at most one entry of vipList flagged
     * isSel and then rebinds every row.
     */
    private lateinit var adapter: CommonAdapter<VIPBean.DataBean>
    /**
     * Starts empty; getVIP replaces it with the server's list when that call succeeds.
     */
    private var vipList: List<VIPBean.DataBean> = ArrayList()

    /**
     * The plan that checkAndPay pays for; it is null until a card click or getVIP picks one, and
     * checkAndPay dereferences it with !!.
     */
    private var selectedVip :VIPBean.DataBean?=null
    /**
     * Card size shared by startAn and startAn2; zero means not yet computed, and the first posted
     * resize fills both fields and reuses them from then on.
     */
    private var itemWidth = 0
    private var itemHeight = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initData() {
        super.initData()

        // wxApi is lateinit, so this registration must run before sendWxPayRequest can be called.
        wxApi =  WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        adapter = CommonAdapter(
            this@VIPActivity,
            R.layout.item_vip,
            vipList,
            { view, position, bean ->
                val iv = view.findViewById<LinearLayout>(R.id.ll_vip_item)
                val tv1 = view.findViewById<TextView>(R.id.tv_vip_item_1)
                val tv2 = view.findViewById<TextView>(R.id.tv_vip_item_2)
                val tv3 = view.findViewById<TextView>(R.id.tv_vip_item_3)
                val tv4 = view.findViewById<TextView>(R.id.tv_vip_item_4)


                tv1.text="- ${bean.title} -"
                tv2.text="¥${bean.price}"
                tv3.text="¥${bean.show_price}"
                tv4.text=bean.sub_title

                // The isSel flag drives both the selector state and the size, so a selected row is
                // enlarged and every other row is shrunk on each rebind.
                iv.isSelected=bean.isSel
                if(bean.isSel){
                    startAn(iv)
                }else{
                    startAn2(iv)
                }

                // Clicks on an already selected row do nothing; otherwise every flag is cleared
                // and only this position is set before notifyDataSetChanged redraws the grid.
                iv.clickWithTrigger{
                    if(!bean.isSel){
                        for (dataBean in vipList) {
                            dataBean.isSel = false
                        }
                        vipList[position].isSel = true
                        selectedVip = bean
                        adapter.notifyDataSetChanged()
                    }
                }
            })


        RecyclerViewTool.setAdapterRv3(
            adapter,
            this@VIPActivity,
            findViewById(R.id.rv_vip),
            3
        )

        // Asynchronous; the fixed cards are filled later on the main thread.
        getVIP()

        // Reads the stored phone number and looks up the local UserModel to show the two avatars
        // and the joined names.
        val phone: String =SPUtils.getData("phone", "")
        val userInfo: UserModel = UserModelManager().query(phone)
        findViewById<ImageView>(R.id.iv_vip_left).loadCircleImage2(userInfo.headGirl)
        findViewById<ImageView>(R.id.iv_vip_right).loadCircleImage2(userInfo.headMan)
        findViewById<TextView>(R.id.tv_vip_name).text=userInfo.nameGirl+"&"+userInfo.nameMan

        // The shown count is seeded once with a random value from 10000 to 109999, then grows by 5
        // on each visit and is saved; for example, a seed of 50000 shows 50005, and the next visit
        // shows 50010.
        var vipNum: Int = SPUtils.getData("vip_num", 0)
        if (vipNum == 0) {
            vipNum = Random.nextInt(100000) + 10000
        }
        vipNum+=5
        SPUtils.putData("vip_num",vipNum)
        findViewById<TextView>(R.id.tv_vip_num).text="…"+vipNum+"对情侣已经开通了VIP"

        findViewById<TextView>(R.id.tv_vip_pay).clickWithTrigger{
            checkAndPay()
        }
    }

    /**
     * Runs on every return to the screen, for example after the WeChat payment screen closes, so
     * the membership state is refreshed.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    fun getUserInfo(){
        RetrofitUtil.retrofitService
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver<UserBean>(
                    { bean ->
                        if(bean.code==0){
                            val dataBean = bean.data
                            // When is_vip is 0 the pay button is marked selected, which
                            // checkAndPay treats as "may pay"; any other value is stored under
                            // vip_member and deselects the button.
                            if(dataBean.is_vip==0){
                                findViewById<TextView>(R.id.tv_vip_name2).text="未开通会员"
                                findViewById<ImageView>(R.id.iv_member_vip).isSelected=false
                                SPUtils.putData("vip_member",0)
                                findViewById<TextView>(R.id.tv_vip_pay).isSelected=true
                            }else{
                                findViewById<TextView>(R.id.tv_vip_name2).text="已开通会员"
                                findViewById<ImageView>(R.id.iv_member_vip).isSelected=true
                                SPUtils.putData("vip_member",dataBean.is_vip)
                                findViewById<TextView>(R.id.tv_vip_pay).isSelected=false
                            }

                        }
                    },
                    {
                    }
                ))
    }

    fun getVIP(){
        RetrofitUtil.retrofitService
            .listVipPackages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver<VIPBean>(
                    { bean ->
                        if(bean.code==0){
                            vipList=bean.data
                            if(vipList!=null&&vipList.size>0){
                                val bean1 = vipList[0]
                                findViewById<TextView>(R.id.tv_vip_1).text="- ${bean1.title} -"
                                findViewById<TextView>(R.id.tv_vip_2).text="¥${bean1.price}"
                                findViewById<TextView>(R.id.tv_vip_3).text="¥${bean1.show_price}"
                                findViewById<TextView>(R.id.tv_vip_4).text=bean1.sub_title
                                findViewById<LinearLayout>(R.id.ll_vip).visibility= View.VISIBLE
                                // Each card click selects its own plan, enlarges that card and
                                // shrinks the other two.
                                startAn2(findViewById<LinearLayout>(R.id.ll_vip))
                                findViewById<LinearLayout>(R.id.ll_vip).clickWithTrigger {
                                    selectedVip = bean1
                                    startAn(findViewById<LinearLayout>(R.id.ll_vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_2vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_3vip))
                                }
                                // With a single plan it is selected by default. This startAn is
                                // posted after the startAn2 above, so the enlarged size is applied
                                // last.
                                if(vipList.size==1){
                                    selectedVip = bean1
                                    startAn(findViewById<LinearLayout>(R.id.ll_vip))
                                }
                            }

                            if(vipList!=null&&vipList.size>1){
                                val bean2 = vipList[1]
                                // With two or more plans the second one becomes the default,
                                // overriding the first block's choice; a third plan is shown at
                                // normal size.
                                selectedVip = bean2
                                findViewById<TextView>(R.id.tv_2vip_1).text="- ${bean2.title} -"
                                findViewById<TextView>(R.id.tv_2vip_2).text="¥${bean2.price}"
                                findViewById<TextView>(R.id.tv_2vip_3).text="¥${bean2.show_price}"
                                findViewById<TextView>(R.id.tv_2vip_4).text=bean2.sub_title
                                findViewById<LinearLayout>(R.id.ll_2vip).visibility= View.VISIBLE
                                startAn(findViewById<LinearLayout>(R.id.ll_2vip))
                                findViewById<LinearLayout>(R.id.ll_2vip).clickWithTrigger {
                                    selectedVip = bean2
                                    startAn(findViewById<LinearLayout>(R.id.ll_2vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_3vip))
                                }
                            }


                            if(vipList!=null&&vipList.size>2){
                                val bean3 = vipList[2]

                                findViewById<TextView>(R.id.tv_3vip_1).text="- ${bean3.title} -"
                                findViewById<TextView>(R.id.tv_3vip_2).text="¥${bean3.price}"
                                findViewById<TextView>(R.id.tv_3vip_3).text="¥${bean3.show_price}"
                                findViewById<TextView>(R.id.tv_3vip_4).text=bean3.sub_title
                                findViewById<LinearLayout>(R.id.ll_3vip).visibility= View.VISIBLE
                                startAn2(findViewById<LinearLayout>(R.id.ll_3vip))
                                findViewById<LinearLayout>(R.id.ll_3vip).clickWithTrigger {
                                    selectedVip = bean3
                                    startAn(findViewById<LinearLayout>(R.id.ll_3vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_vip))
                                    startAn2(findViewById<LinearLayout>(R.id.ll_2vip))
                                }
                            }
                        }
                    },
                    {
                    }
                ))
    }

    // Enlarges the given plan card and marks it selected.
    fun startAn(view: View){
        // The resize runs inside post so that view.height has been measured. If screen_width is
        // 1080 and dp2px gives 360 for 120, itemWidth is (1080-360)/3 = 240, and the enlarged card
        // is 240 plus 16 dp wide and 1.1 times itemHeight tall, so 300 becomes 330.
        val dp=dp2px(this@VIPActivity,5)
        view.post {
            if (itemWidth == 0) {
                val screen_width: Int = SPUtils.getData("screen_width", 0, "key")
                itemWidth = (screen_width - dp2px(this,120))/3
                itemHeight = view.height
            }
            val layoutParams = LinearLayout.LayoutParams(itemWidth + dp2px(this,16), (itemHeight*1.1).toInt())
            layoutParams.setMargins(dp2px(this,5), 0, dp, 0)
            view.layoutParams = layoutParams
            view.isSelected=true
        }
    }

    // Restores the given plan card to its normal size and unselects it.
    fun startAn2(view: View){
        // This uses the same lazy sizing as startAn but applies the base size exactly, so both
        // methods can run in any order on any card.
        val dp=dp2px(this@VIPActivity,5)
        view.post {
            if (itemWidth == 0) {
                val screen_width: Int = SPUtils.getData("screen_width", 0, "key")
                itemWidth = (screen_width - dp2px(this,120))/3
                itemHeight = view.height
            }
            val layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
            layoutParams.setMargins(dp2px(this,5), 0, dp, 0)
            view.layoutParams = layoutParams
            view.isSelected=false
        }
    }

    /**
     * Asks the server to create an order for the plan id. Unlike the other calls, this one treats
     * code 200 as success, and errors are ignored.
     */
    fun payVIP(vipId:Int) {
        RetrofitUtil.retrofitService
            .buyVip(vipId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResultObserver<WXPayBean>(
                    { bean ->
                        if (bean.code ==200) {
                            sendWxPayRequest(bean.data)
                        }
                    },
                    {

                    }
                ))
    }

    private fun checkAndPay(){
       // The selected state set by getUserInfo acts as the "not yet a member" flag; if it is
       // unset, only the toast is shown.
       if( findViewById<TextView>(R.id.tv_vip_pay).isSelected){
           payVIP(selectedVip!!.id)
       }else{
           val toast: Toast = Toast.makeText(
               this, "已是会员",
               Toast.LENGTH_SHORT
           )
           toast.show()
       }
    }

    /**
     * Assigned in initData; sendWxPayRequest uses it to open WeChat.
     */
    private lateinit var wxApi: IWXAPI

    fun sendWxPayRequest(wxPayRsp: WXPayBean.DataBean) {
        // Copies the server's prepay fields into a WeChat PayReq. The sign is computed by the
        // server over these values, so they must be passed unchanged, and appId must match the id
        // registered in initData.
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.partnerId = wxPayRsp.partnerid
        request.prepayId = wxPayRsp.prepayid
        // This fixed package value is what the WeChat SDK expects for app payments.
        request.packageValue = "Sign=WXPay"
        request.nonceStr = wxPayRsp.noncestr
        request.timeStamp = wxPayRsp.timestamp
        request.sign = wxPayRsp.sign
        // Only hands the request to WeChat; membership is picked up afterwards by the getUserInfo
        // call in onResume.
        wxApi.sendReq(request)
    }



}
