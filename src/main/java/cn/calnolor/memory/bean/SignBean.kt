/*
 * Response type; data stays null when the month list is absent.
 */
package cn.calnolor.memory.bean

/**
 * The signed-in dates of one month, as "yyyy-MM-dd".
 */
class SignBean : Bean() {
    var data: List<String>? = null
}
