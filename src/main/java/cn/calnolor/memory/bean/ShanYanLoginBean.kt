/*
 * Response carrying the login token as text, empty by default.
 */
package cn.calnolor.memory.bean

class ShanYanLoginBean : Bean() {
    var token: String = ""
}
