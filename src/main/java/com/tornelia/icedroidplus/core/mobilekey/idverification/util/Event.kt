package com.tornelia.icedroidplus.core.mobilekey.idverification.util

/** The ID-verification screens use the mobile key's one-shot event under their own package's name. */
typealias Event<T> = com.tornelia.icedroidplus.core.mobilekey.util.Event<T>
