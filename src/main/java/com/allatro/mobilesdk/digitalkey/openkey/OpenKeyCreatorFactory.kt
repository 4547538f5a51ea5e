/*
 * Builds the OpenKey key creator. It installs an EmptyOpenKeyCallBack as the global callback, then
 * passes one Application, one instance provider and one Gson to the lock opener, key downloader
 * and SDK wrapper. These are wrapped in a NoWalletKeyCreator tagged with this factory's lock type.
 */
package com.allatro.mobilesdk.digitalkey.openkey

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.openkey.internal.EmptyOpenKeyCallBack
import com.allatro.mobilesdk.digitalkey.openkey.internal.GlobalOpenKeyCallback
import com.allatro.mobilesdk.digitalkey.openkey.internal.OpenKeyInstanceProvider
import com.allatro.mobilesdk.digitalkey.openkey.internal.OpenKeyInstanceProviderImpl
import com.allatro.mobilesdk.digitalkey.openkey.internal.OpenKeyOpener
import com.allatro.mobilesdk.digitalkey.openkey.internal.OpenKeySdkWrapper
import com.squareup.okhttp.OkHttpClient

class OpenKeyCreatorFactory: KeyCreatorFactory {
	override fun buildKeyCreator(
		context: Context,
		keystore: Keystore,
		logger: Logger,
		environment: ApiEnvironment
	): KeyCreator {
		// Each build replaces the global callback, so a second call overwrites whatever callback
		// was attached before.
		GlobalOpenKeyCallback.attachedCallBack = EmptyOpenKeyCallBack(logger)


		// The cast throws ClassCastException if the application context is not an Application.
		val app = context.applicationContext as Application
		// The same provider object goes to both the opener and the wrapper.
		val instanceProvider: OpenKeyInstanceProvider = OpenKeyInstanceProviderImpl
		val lockOpener = OpenKeyOpener(app, instanceProvider)
		val gson = Gson()
		// Every build creates a new OkHttpClient, and the downloader shares the Gson instance used
		// by the wrapper.
		val keyDownloader = KeyMaterialDownloaderImpl(
			gson,
			OkHttpClient(),
			logger
		)
		val openKeySdkWrapper = OpenKeySdkWrapper(
			app,
			instanceProvider,
			gson,
			lockOpener,
			keystore,
			keyDownloader,
			logger
		)

		// The lock type passed on comes from lockType, so it is always OPEN_KEY.
		return NoWalletKeyCreator(
			openKeySdkWrapper,
			this.lockType,
			logger
		)
	}

	override val lockType: AllatroLockType get() = AllatroLockType.OPEN_KEY

}
