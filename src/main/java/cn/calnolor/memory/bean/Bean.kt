/*
 * Base type of the response classes; each field defaults to zero or empty.
 */
package cn.calnolor.memory.bean

/**
 * Fields every server response carries. Status 303 means the token is no longer valid.
 */
open class Bean {
    var code: Int = 0
    var msg: String = ""
    var status: Int = 0
}
