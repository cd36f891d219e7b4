/*
 * Rows are plain Holders that cache no views, so bind looks up its views each time a row is bound.
 * setData and removeAt both work on the private items list and then tell RecyclerView what
 * changed.
 */
package frame.app.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * One adapter for every list of the app: each row is inflated from [layoutId] and handed to
 * [bind] with its position and item. The adapter keeps its own copy of the list.
 */
class CommonAdapter<T>(
    private val context: Context,
    @LayoutRes private val layoutId: Int,
    data: List<T>,
    private val bind: (View, Int, T) -> Unit
) : RecyclerView.Adapter<CommonAdapter.Holder>() {

    private val items = ArrayList<T>(data)

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * attachToRoot is false because RecyclerView adds the row itself. The parent still supplies
     * the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bind(holder.itemView, position, items[position])
    }

    override fun getItemCount() = items.size

    /** Replaces the rows with [data] and redraws. */
    fun setData(data: List<T>) {
        // Copying before clear keeps setData(getData()) from emptying the very list it is about to
        // copy.
        val copy = ArrayList<T>(data)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    fun getData(): List<T> = items

    fun removeAt(position: Int) {
        items.removeAt(position)
        // Only the removed row is reported, so RecyclerView can animate that row instead of
        // redrawing all of them.
        notifyItemRemoved(position)
    }
}
