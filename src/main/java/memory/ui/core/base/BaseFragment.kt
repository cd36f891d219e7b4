/*
 * Inflates getLayoutId without attaching it to the container, then calls initData from
 * onViewCreated, so subclasses can look up their views there.
 */
package memory.ui.core.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.calnolor.memory.base.BaseActivity

/**
 * Base of the tab fragments: the view is inflated from [getLayoutId], then [initData] runs.
 */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    /** Runs once the view exists. */
    open fun initData() {}

    /**
     * Fragment already has getActivity(), and the JvmName keeps this getter from clashing with it
     * on the JVM. requireActivity throws when the fragment is not attached, and the cast fails
     * when the host is not a BaseActivity.
     */
    @get:JvmName("getBaseActivity")
    val activity: BaseActivity
        get() = requireActivity() as BaseActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    /** Key events the activity hands on; false when the fragment does not take them. */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false
}
