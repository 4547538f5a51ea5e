/*
 * Adapts the common no-wallet key flow to a lock whose keys live in a SQLite key database. Key
 * material arrives as Base64 text and is checked by decoding it. Saving writes the decoded bytes
 * as the "basic" column of a new row, then stores that row's id in the keystore under the caller's
 * keystore id. Key text is later turned into the Long that the lock opener uses.
 */
package com.allatro.mobilesdk.digitalkey.miwa.internal

import android.content.ContentValues
import android.util.Base64
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.zallania.alv2core.data.Alv2Key
import com.zallania.alv2core.data.Alv2KeyDatabase
import java.io.IOException

/**
 * The key material (Base64) is the key's basic part. It is stored as a row of the ALV2 SDK's key
 * database; the keystore keeps that row's id, which is the key the lock opener sends.
 */
internal class MiwaSdkWrapper(
    private val keyDatabase: Alv2KeyDatabase,
    lockOpener: MiwaLockOpener,
    keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger
) : NoWalletSdkWrapperImpl<Long>(lockOpener, keystore, keyDownloader, logger) {

    /**
     * Parses decimal text, so "42" gives 42L; text that is not a number makes toLong throw
     * NumberFormatException.
     */
    override fun mapKeyInfoToVendorKey(keyMaterial: String): Long = keyMaterial.toLong()

    @Throws(IOException::class)
    override fun validateKeyMaterial(keyMaterial: String) {
        decode(keyMaterial)
    }

    override fun saveKeyMaterial(keystoreId: String, keyMaterial: String) {
        val values = ContentValues()
        values.put("basic", decode(keyMaterial))
        // insertOrThrow throws when the insert fails, so the keystore below is only written with a
        // real row id.
        val rowId = keyDatabase.writableDatabase.insertOrThrow(Alv2Key.TABLE, null, values)
        keystore.put(keystoreId, rowId.toString())
    }

    private fun decode(keyMaterial: String): ByteArray {
        val basic = try {
            Base64.decode(keyMaterial, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            throw IOException("Miwa key material is not Base64", e)
        }
        if (basic.isEmpty()) throw IOException("Miwa key material is empty")
        return basic
    }
}
