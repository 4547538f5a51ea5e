/*
 * Returns its input string as it is; the key characters are accepted but never read.
 */
package discovery

/**
 * Stand-in for the SDK's string decoder. The strings it is given are hidden on purpose; this
 * writes no decoder: it hands its input back unchanged.
 */
internal object StringCipher {
    @JvmStatic
    fun decode(input: String, vararg key: Char): String = input
}
