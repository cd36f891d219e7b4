/*
 * Response type; is_ad stays 0 when the server omits it.
 */
package cn.calnolor.memory.bean

/**
 * The ad switch: is_ad 1 turns ads on.
 */
class CsjSwitchBean : Bean() {
    var is_ad: Int = 0
}
