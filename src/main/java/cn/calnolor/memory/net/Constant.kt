/*
 * base_url is a getter, so each access reads the system property again and uses a built-in default
 * when the property is unset.
 */
package cn.calnolor.memory.net

/**
 * Server settings. The base URL is read from the system property "memory.base_url" when it is set,
 * so runs and tests can point the app at the backend stand-in on this machine.
 */
object Constant {
    val base_url: String
        get() = System.getProperty("memory.base_url", "http://127.0.0.1:8080/")
}
