/*
 * Response carrying one DataBean of pay-request fields; all of them are strings, timestamp
 * included, and default to empty.
 */
package cn.calnolor.memory.bean

/**
 * An unpaid order with the fields of a WeChat Pay request.
 */
class WXPayBean : Bean() {
    var data: DataBean = DataBean()

    class DataBean {
        var partnerid: String = ""
        var prepayid: String = ""
        var noncestr: String = ""
        var timestamp: String = ""
        var sign: String = ""
    }
}
