/*
 * An IllegalStateException whose message names the given lock type and asks for a matching key
 * creator factory at SDK init.
 */
package com.allatro.mobilesdk.digitalkey.internal

internal class NotSupportedKeyType(allatroLockType: AllatroLockType)
    : IllegalStateException("Key type `$allatroLockType` is not supported. Please, pass a correspondent key creator factory at SDK init")
