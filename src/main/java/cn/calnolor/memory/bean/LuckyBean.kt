/*
 * Response type with the prize list in data, which stays null when the response carries none.
 */
package cn.calnolor.memory.bean

/**
 * The lucky draw's prizes; rate is a percentage.
 */
class LuckyBean : Bean() {
    var data: MutableList<DataBean>? = null

    class DataBean {
        var id: Int = 0
        var name: String = ""
        var image: String = ""
        var rate: Double = 0.0
    }
}
