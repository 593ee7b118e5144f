package com.lorvelix.bigbang.utils

/**
 * The password rule of the set-password screen.
 */
object PSWUstils {

    private val PASSWORD = Regex("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$")

    /**
     * 6 to 16 letters and digits, with at least one of each.
     */
    @JvmStatic
    fun isValid(password: String?): Boolean {
        return password != null && PASSWORD.matches(password)
    }
}
