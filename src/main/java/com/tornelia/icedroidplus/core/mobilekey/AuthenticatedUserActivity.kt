/*
 * Base activity that, while started, listens to the app's auth-needed signal and on an emission
 * finishes itself and reopens the mobile key flow with its own extras. The subscription is made in
 * onStart and disposed in onStop, so only activities between those calls react to the signal.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.tornelia.icedroidplus.core.application.IceApp
import io.reactivex.disposables.Disposable

/**
 * A base activity that validates that the current user is authenticated
 */
open class AuthenticatedUserActivity : AppCompatActivity() {
    private var authNeededSignalSub: Disposable? = null

    override fun onStart() {
        super.onStart()

        val app = IceApp.get(this)

        val iceAllatroGlue = app.iceAllatroGlue

        authNeededSignalSub = iceAllatroGlue.authNeededSignal
                .filter { !isFinishing && !isDestroyed }
                .subscribe {
                    finish()
                    // Finish self and start login flow again
                    val newIntent = Intent(this, MobileKeyFlowActivity::class.java)
                    newIntent.putExtras(intent)
                    // CLEAR_TOP reuses a MobileKeyFlowActivity already in the task and clears the
                    // activities above it.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(newIntent)
                }
    }

    override fun onStop() {
        super.onStop()
        authNeededSignalSub?.dispose()
        authNeededSignalSub = null
    }

    interface LogoutListener {
        fun onSuccess()
        fun onFailure(throwable: Throwable)
    }
}
