/*
 * Response type; data starts as an empty DataBean and each URL as an empty string until the
 * response fills them.
 */
package cn.calnolor.memory.bean

/**
 * Page URLs the app opens: the money tab, the reminder page and the two agreements.
 */
class H5AllBean : Bean() {
    var data: DataBean = DataBean()

    class DataBean {
        var main_flzx: String = ""
        var main_hsdk: String = ""
        var user_agreement: String = ""
        var privacy_agreement: String = ""
    }
}
