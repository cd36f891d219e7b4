/*
 * Filters rapid repeat clicks: implementers write onLazyClick, which onClick calls only when
 * clickEnable accepts the view.
 */
package cn.calnolor.memory.tool

import android.view.View

interface OnlazyClickListener: View.OnClickListener {

    //过滤快速连击，只有允许点击时才回调 onLazyClick
    override fun onClick(v: View?) {
        if (v == null)
            return

        if (clickEnable(v))
            onLazyClick(v)
    }



    fun onLazyClick(view: View)
}
