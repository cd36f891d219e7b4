/*
 * Response type whose nested DataBean keeps out_type, create_time and cash as strings.
 */
package cn.calnolor.memory.bean

class WithdrawalRecordBean : Bean() {
    class DataBean {
        var out_type: String = ""
        var create_time: String = ""
        var cash: String = ""
    }
}
