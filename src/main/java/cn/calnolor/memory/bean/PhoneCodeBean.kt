/*
 * Response type; data is a string that defaults to empty.
 */
package cn.calnolor.memory.bean

/**
 * data is the verification key that the login sends back with the code.
 */
class PhoneCodeBean : Bean() {
    var data: String = ""
}
