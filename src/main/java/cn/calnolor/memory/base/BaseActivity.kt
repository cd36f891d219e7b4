/*
 * Fixes the setup order for subclasses. The content view is set first so that initViews can find
 * views. The activity is then registered on the stack, and views are set up before data.
 */
package cn.calnolor.memory.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.calnolor.memory.tool.ActiivtyStack

/**
 * Base of every activity: sets the layout from getLayoutId(), keeps the activity on ActiivtyStack
 * while it lives, then runs initViews() and initData().
 */
abstract class BaseActivity : FragmentActivity() {

    /**
     * Returns this, for use inside lambdas and inner classes where this means something else.
     */
    val activity: BaseActivity
        get() = this

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActiivtyStack.getScreenManager().pushActivity(this)
        initViews()
        initData()
    }

    override fun onDestroy() {
        // Popped before super.onDestroy, so the stack no longer lists an activity that is being
        // destroyed.
        ActiivtyStack.getScreenManager().popActivity(this)
        super.onDestroy()
    }

    open fun findCachedView(id: Int): View? = findViewById(id)
}
