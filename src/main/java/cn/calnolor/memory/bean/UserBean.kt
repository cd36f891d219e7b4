/*
 * Response with one DataBean of member figures, each an Int that defaults to 0.
 */
package cn.calnolor.memory.bean

/**
 * The member's coins (score), sign-in streak, love degree and VIP flag.
 */
class UserBean : Bean() {
    var data: DataBean = DataBean()

    class DataBean {
        var score: Int = 0
        var sign_days: Int = 0
        var love_degree: Int = 0
        var is_vip: Int = 0
    }
}
