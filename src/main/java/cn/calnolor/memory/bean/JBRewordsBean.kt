/*
 * Response type whose nested DataBean holds fname, gname and convert_time as strings.
 */
package cn.calnolor.memory.bean

class JBRewordsBean : Bean() {
    class DataBean {
        var fname: String = ""
        var convert_time: String = ""
        var gname: String = ""
    }
}
