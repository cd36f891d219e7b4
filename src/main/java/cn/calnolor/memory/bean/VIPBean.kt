/*
 * Response listing VIP plans in data, which starts as an empty list; price and show_price are kept
 * as text, not numbers.
 */
package cn.calnolor.memory.bean

/**
 * The VIP plans; isSel is the screen's own selection flag.
 */
class VIPBean : Bean() {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var id: Int = 0
        var title: String = ""
        var price: String = ""
        var show_price: String = ""
        var sub_title: String = ""
        var isSel: Boolean = false
    }
}
