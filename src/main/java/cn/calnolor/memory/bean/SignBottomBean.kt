/*
 * Response listing streak rewards; days and reward are text, and data stays null when absent.
 */
package cn.calnolor.memory.bean

/**
 * The streak rewards; is_get is nonzero once the streak is reached.
 */
class SignBottomBean : Bean() {
    var data: List<DataBean>? = null

    class DataBean {
        var days: String = ""
        var reward: String = ""
        var is_get: Int = 0
    }
}
