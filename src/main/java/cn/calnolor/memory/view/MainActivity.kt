/*
 * Hosts a home screen with three tabs, each backed by a fragment that is created on first use and
 * then kept, hidden and shown inside flContainer. Values read through SPUtils decide which parts
 * appear: a stored "token" gates tabs 1 and 2 and the new-user dialog, "csj_switch" gates ad
 * setup, "main_flzx" shows the money tab, and "main_hsdk" starts a floating reminder. switchTab
 * must run before the forwarding callbacks, because they pass results, permission replies and keys
 * to nextFragment. initViews ends by calling switchTab(0), so nextFragment is set from then on.
 */
package cn.calnolor.memory.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.memory.R
import cn.calnolor.memory.app.MyApp
import cn.calnolor.memory.base.BaseActivity
import cn.calnolor.memory.net.ChatView
import cn.calnolor.memory.self_view.FeedFrameLayout
import cn.calnolor.memory.tool.ActiivtyStack
import cn.calnolor.memory.tool.GetPhoneTool
import cn.calnolor.memory.tool.SPUtils
import cn.calnolor.memory.tool.clickWithTrigger
import cn.calnolor.memory.tool.csj.AdHalfScreenTool
import cn.calnolor.memory.tool.csj.FeedTool2
import cn.calnolor.memory.tool.csj.RewardTool
import kotlinx.android.synthetic.main.activity_main.*
import memory.ui.core.base.BaseFragment
import memory.ui.core.dialog.CustomDialog
import memory.ui.core.fragment.MoneyFragment

class MainActivity : BaseActivity(){
    companion object {
        /**
         * Boolean intent extra; when true, initViews opens the phone page at once instead of
         * showing the new-user dialog.
         */
        var loginExtraKey = "key_to_login"
        fun getLoginKey():String{
            return loginExtraKey
        }
    }
    private var mainFragment : MainFragment?= null
    private var moneyFragment : MoneyFragment?= null
    private var meFragment : MeFragment?= null

    private var currentFragment : BaseFragment?= null
    private var nextFragment : BaseFragment?= null

    override fun getLayoutId() = R.layout.activity_main

    override fun initViews(){
        // Turns ads on before any of the ad tools below are set up.
        MyApp.instanceDelegate.adEnabled = true
        if(intent.getBooleanExtra(loginExtraKey,false)){
            GetPhoneTool().initPhonePager(this@MainActivity)
        }else{
            showNewUserDialog()
        }
        tv_main.setOnClickListener { switchTab(0) }
        tv_money.setOnClickListener { switchTab(1) }
        tv_me.setOnClickListener { switchTab(2) }
        // A missing "csj_switch" reads as 1, so reward and half-screen ads are set up unless the
        // stored value is something else.
        if(SPUtils.getData("csj_switch",1,"key")==1){
            RewardTool.setReward()
            AdHalfScreenTool.setHalfScreen()
        }
        val mainFlzx = SPUtils.getData("main_flzx","","key")
        // An empty or missing "main_flzx" hides the money tab; its fragment is then only built if
        // switchTab(1) is called.
        if (mainFlzx.isNullOrEmpty()){
            tv_money.visibility = View.GONE
        }else{
            tv_money.visibility = View.VISIBLE
            moneyFragment = MoneyFragment()
        }
        switchTab(0)
    }
    private fun showNewUserDialog() {
        val token = SPUtils.getData("token", "")
        // A stored token means the user is already signed in, so no dialog is shown.
        if (!token.isNullOrEmpty()) return
        CustomDialog(this@MainActivity, R.layout.dialog_for_newuser,{ dialog ->
            val tvConfirm = dialog.findViewById<TextView>(R.id.tv_confirm)
            val rlClose = dialog.findViewById<ImageView>(R.id.rl_close)
            val adContainerView = dialog.findViewById<FeedFrameLayout>(R.id.adContainerView)
            if(SPUtils.getData("csj_switch",1,"key")==1){
                // The feed ad in the dialog is loaded under the same "csj_switch" rule as
                // initViews.
                FeedTool2.setFeedRecycler(adContainerView,activity,300,200)
            }
            rlClose.clickWithTrigger { dialog.dismiss() }
            tvConfirm.clickWithTrigger { GetPhoneTool().initPhonePager(this@MainActivity);dialog.dismiss() }
        }).show()
    }

    private fun switchTab(tab: Int) {
        val token1 = SPUtils.getData("token", "")
        // Tab 0 is open to everyone; tabs 1 and 2 need a token, and without one the phone page
        // opens and the current tab stays as it was.
        if(tab!=0){
            if (token1.isNullOrEmpty()){
                GetPhoneTool().initPhonePager(this@MainActivity)
                return
            }
        }
        val supportFragmentManager = supportFragmentManager
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (tab == 0) {
            if (mainFragment == null) {
                mainFragment = MainFragment()
            }
            nextFragment = mainFragment
        } else if (tab == 1) {
            if (moneyFragment == null) {
                moneyFragment = MoneyFragment()
            }
            nextFragment = moneyFragment
        } else if (tab == 2) {
            if (meFragment == null) {
                meFragment = MeFragment()
            }
            nextFragment = meFragment
        }
        // Hiding rather than removing keeps each fragment's state. For example, the first switch
        // from 0 to 2 hides mainFragment and adds meFragment; a later switch back only shows
        // mainFragment again.
        if (currentFragment != null) beginTransaction.hide(
            currentFragment!!
        )

        if (nextFragment!!.isAdded) {
            beginTransaction.show(
                    nextFragment!!
            )
            beginTransaction.commit()
        } else {
            beginTransaction.add(
                R.id.flContainer,
                nextFragment!!
            )
            beginTransaction.commit()
        }
        // After this line currentFragment and nextFragment point to the same fragment, which the
        // forwarding callbacks below rely on.
        currentFragment = nextFragment

        tv_main.isSelected = tab == 0
        tv_money.isSelected = tab == 1
        tv_me.isSelected = tab == 2
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment on screen gets the result.
        nextFragment?.onActivityResult(requestCode, resultCode, data)
    }
    private var lastBackPressTime: Long = 0
    override fun onBackPressed() {
        // Two presses within 1000 ms close every activity in the stack; a slower press only shows
        // the toast and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            SPUtils.toastShortCenter("再次点击关闭应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On the money tab, keys go to that fragment and false is returned, so the activity does
        // not handle the key itself.
        if(nextFragment==moneyFragment){
            nextFragment!!.onKeyDown(keyCode, event)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        nextFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The superclass is not called, so no view or fragment state is put into the bundle.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onResume() {
        super.onResume()
        val mainHsdk = SPUtils.getData("main_hsdk","","key")
        if (!mainHsdk.isNullOrEmpty()){
            startDrinkWaterReminder()
        }
    }

    private var chatView: ChatView? = null

    override fun onDestroy() {
        // The reminder is a window of its own: removed with this screen so it does not leak.
        chatView?.destory()
        super.onDestroy()
    }

    /**
     * Shows the floating view once; tapping it opens the "main_hsdk" page.
     */
    private fun startDrinkWaterReminder() {
        // onResume runs on every return to the screen; this check keeps a single reminder view.
        if (chatView != null) return
        chatView = ChatView(this).apply {
            setOnClickListener {
                // The URL is read again on each tap, so it uses the latest stored "main_hsdk"
                // value.
                startActivity(Intent(this@MainActivity, WebActivity::class.java)
                    .putExtra(WebActivity.urlKey, SPUtils.getData("main_hsdk", "", "key")))
            }
            show()
        }
    }
}
