/*
 * Strips the accepted wrappers and then parses hex. For example, " &#xf101; " gives 0xf101, which
 * is 61697. Text that is not hex, such as "home", gives -1.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

/**
 * The icon-font character a message's image source names: a hexadecimal code point, bare or as
 * `&#xf101;` / `\uf101` / `0xf101`; -1 when there is none.
 */
internal class SymbolCode(imgSource: String?) {
    val characterCode: Int = imgSource
        ?.trim()
        ?.removePrefix("&#x")?.removeSuffix(";")
        ?.removePrefix("\\u")?.removePrefix("0x")
        ?.toIntOrNull(16)
        ?: -1
}
