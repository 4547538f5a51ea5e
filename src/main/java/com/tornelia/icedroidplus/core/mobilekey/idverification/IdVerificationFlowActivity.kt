/*
 * Runs the ID verification flow for one reservation. onCreate checks the reservation extra and,
 * when the Norrilin SDK is requested, checks the stored credentials and sets the SDK up behind a
 * progress overlay that blocks touches; only then does onSuccess start observing the view model.
 * Each state the view model emits swaps the one fragment slot between the landing, steps and
 * progress-or-result screens, and the fragment listener callbacks pass user actions back to the
 * view model or end the activity. Any setup failure goes through initializationError, which shows
 * an error screen in that same slot. The nested contract builds the launching intent and turns the
 * result code into a Boolean.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.initializer.NorrilinInitializer
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger
import com.tornelia.icedroidplus.core.global.utility.decodeSettingsString
import com.tornelia.icedroidplus.core.mobilekey.AuthenticatedUserActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationLandingFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationProgressOrResultFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationStepsFragment
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.getIceDescription
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.showError
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationFlowActivityViewModel
import com.tornelia.icedroidplus.core.mobilekey.idverification.viewmodel.IdVerificationFlowActivityViewModel.IdVerificationActivityState

/*
Entry point for ID Verification Flow.
 */
class IdVerificationFlowActivity : AuthenticatedUserActivity(),
    IdVerificationLandingFragment.IdVerificationLandingFragmentListener,
    IdVerificationStepsFragment.IdVerificationStepsFragmentListener,
    IdVerificationFlow {

    private val iceAllatroLogger = IceAllatroLogger()
    /**
     * Read twice: onCreate only checks the stored credentials for blankness, and
     * initializeNorrilinSdk decodes them before use.
     */
    private val settings = GlobalSettings.getInstance()

    /*
    Reservation Id for booking to verify.
     */
    override val reservationId: String
        get() = requireNotNull(intent.getStringExtra(EXTRA_RESERVATION_ID))

    /*
    Whether the Norrilin SDK is used for this flow.
     */
    override val shouldUseNorrilin: Boolean
        get() = intent.getBooleanExtra(EXTRA_USE_NORRILIN, false)

    /*
    The view model gets the ID verification state persister from IceApp.
     */
    private val viewModel by lazy {
        // The factory runs only when the provider holds no IdVerificationFlowActivityViewModel for
        // this activity yet; otherwise the existing instance is returned.
        ViewModelProvider(
            this@IdVerificationFlowActivity,
            object :
                ViewModelProvider.Factory {
                // modelClass is ignored and the activity view model is always built, so the
                // unchecked cast holds only for the get call below.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val application =
                        (applicationContext as Application)
                    // IceApp supplies the state persister that the view model is constructed with.
                    val app = IceApp.get(this@IdVerificationFlowActivity.applicationContext)
                    @Suppress("UNCHECKED_CAST")
                    return IdVerificationFlowActivityViewModel(
                        application,
                        app.iceAllatroGlue.idVerificationStatePersister
                    ) as T
                }
            }
        ).get(IdVerificationFlowActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_validation)
        // Reads the raw extra instead of the reservationId property, whose requireNotNull would
        // throw when the extra is absent; null and blank both lead to the error screen.
        val reservationId = intent.getStringExtra(EXTRA_RESERVATION_ID)
        when {
            reservationId.isNullOrBlank() -> {
                initializationError(NorrilinException("Missing reservation ID"))
                // Returning here keeps onSuccess from running, so no screen state is ever
                // observed.
                return
            }
            shouldUseNorrilin -> {
                // Blank values count as missing, so a stored value of only spaces gives the same
                // error as none at all.
                val username =
                    settings.norrilinSdkUsername
                        ?.takeIf { it.isNotBlank() }
                val password =
                    settings.norrilinSdkPassword
                        ?.takeIf { it.isNotBlank() }
                val subscriptionId =
                    settings.norrilinSdkSubscription
                        ?.takeIf { it.isNotBlank() }
                // All three values must be present before the overlay is shown or the SDK is
                // touched.
                if (username == null ||
                    password == null ||
                    subscriptionId == null) {
                    initializationError(NorrilinException("Missing credentials"))
                    return
                }
                // The overlay also makes the window ignore touches until one of the callbacks
                // below hides it.
                showProgress(
                    true,
                    getIceDescription(this, "sdkInitializeAction")
                )
                initializeNorrilinSdk(
                    {
                        onSuccess()
                    },
                    { list ->
                        showProgress(false)
                        // Each SDK error is logged on its own line, then the generic error screen
                        // is shown without an exception.
                        list.forEach { error ->
                            iceAllatroLogger.error("Norrilin Error. ${error.errorCode}:${error.errorDescription}")
                        }
                        initializationError()
                    }
                )
                // Returning here leaves onSuccess to the SDK success callback, so the flow waits
                // for setup to finish.
                return
            }

        }
        // Reached with a valid reservation ID when Norrilin is not used, so the flow starts at once.
        onSuccess()
    }

    private fun onSuccess() {
        iceAllatroLogger.info("Success!")
        // On the path without Norrilin no overlay was shown, so hiding it here changes nothing.
        showProgress(false)

        // contentIfNotHandled yields each state only once, so a re-delivered value does not
        // replace the fragment again.
        viewModel.state.observe(this@IdVerificationFlowActivity, Observer {
            // A null event or one already consumed is skipped.
            it?.contentIfNotHandled?.let {
                when (it) {
                    IdVerificationActivityState.LandingScreen ->
                        showFragment(IdVerificationLandingFragment())
                    IdVerificationActivityState.StepsScreen ->
                        showFragment(IdVerificationStepsFragment())
                    IdVerificationActivityState.ProgressOrResultScreen ->
                        showFragment(IdVerificationProgressOrResultFragment())
                }
            }
        })
    }

    /*
    Closes the activity once no fragments remain.
     */
    override fun onBackPressed() {
        // The check runs after the default back handling, so it sees the fragments that remain
        // afterwards.
        super.onBackPressed()
        if (supportFragmentManager.fragments.isNullOrEmpty()) {
            finish()
        }
    }

    /*
    Notifies the view model that verification was accepted.
     */
    override fun acceptIdValidationButtonClicked() {
        viewModel.idVerificationAccepted()
    }


    override fun finishIdValidationButtonClicked() {
        // parseResult compares against this code, so any other ending, such as leaving with back,
        // reads as false.
        setResult(ID_VERIFICATION_RESULT_CODE)
        finish()
    }

//  region Loading Functions

    override fun showProgress(visible: Boolean, text: String) {
        if (visible) {
            findViewById<LinearLayout?>(R.id.mainProgressLayout)?.apply {
                visibility = View.VISIBLE
            }
            // Passing the flag as both value and mask sets only FLAG_NOT_TOUCHABLE and leaves the
            // other window flags as they are.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            findViewById<LinearLayout?>(R.id.mainProgressLayout)?.apply {
                visibility = View.GONE
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        // The label is set on both branches, so hiding the overlay also overwrites its text.
        findViewById<TextView?>(R.id.pbText)?.text = text
    }

//  endregion

    private fun showFragment(fragment: Fragment) {
        // Replace uses one container and one tag, so at most one flow screen is attached, and no
        // back-stack entry is added.
        supportFragmentManager.apply {
            beginTransaction()
                .replace(R.id.idValidationFragment, fragment, ID_VERIFICATION_FRAGMENT_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit()
        }
    }

    /**
     * Passes each outcome to the UI thread at most once; a NorrilinException thrown during setup
     * is handled here instead of reaching onCreate.
     */
    private fun initializeNorrilinSdk(
        successCallback: () -> Unit,
        errorCallback: (List<com.norrilin.acuantcommon.model.Error>) -> Unit
    ) {
        try {
            // These decoded values, not the raw ones checked in onCreate, are what go into the
            // credentials.
            val username =
                decodeSettingsString(settings.norrilinSdkUsername)
            val password =
                decodeSettingsString(settings.norrilinSdkPassword)
            val subscriptionId =
                decodeSettingsString(settings.norrilinSdkSubscription)
            /*
            Set up the Norrilin credentials and endpoints
             */
            // A base address in the settings (e.g. a local stand-in) takes the place of every host;
            // the acas and ozone addresses keep the host name that the SDK accepts as their end.
            val base = settings.norrilinSdkEndpoint.takeIf { it.isNotBlank() }?.trimEnd('/')
            // trimEnd drops every trailing slash, so a base ending in two slashes still gets
            // exactly one slash before the acas and ozone host suffix; when the endpoint setting
            // is blank, base is null and each argument falls back to its fixed address.
            Credential.init(
                username,
                password,
                subscriptionId,
                base ?: "https://frm.norrilin.net",
                base ?: "https://services.assureid.net",
                base ?: "https://medicscan.norrilin.net",
                base ?: "https://us.passlive.norrilin.net",
                base?.let { "$it/acas.norrilin.net" } ?: "https://acas.norrilin.net",
                base?.let { "$it/ozone.norrilin.net" } ?: "https://ozone.norrilin.net"
            )
            // Only the image processor package is set up, with this activity as the context.
            NorrilinInitializer.initialize(
                "",
                this,
                /*
                Use this package only
                 */
                listOf(ImageProcessorInitializer()),
                object : INorrilinPackageCallback {
                    /*
                     * Only the first callback delivered is passed on.
                     */
                    @Volatile
                    private var fired = false
                    // fired makes success and failure exclusive: whichever arrives first wins and
                    // any later callback is dropped.
                    override fun onInitializeSuccess() {
                        if (!fired) {
                            fired = true
                            // Posted to the UI thread because onSuccess changes views and observes
                            // LiveData.
                            runOnUiThread(successCallback)
                        }
                    }

                    override fun onInitializeFailed(list: List<Error>) {
                        if (!fired) {
                            fired = true
                            // Wrapping in runOnUiThread lets the error callback hide the overlay
                            // and show the error fragment from the main thread.
                            runOnUiThread {
                                errorCallback.invoke(list)
                            }
                        }
                    }
                }
            )
        } catch (exception: NorrilinException) {
            // The overlay is hidden first so that touches work again on the error screen; only
            // NorrilinException is caught here.
            showProgress(false)
            initializationError(exception)
        }
    }

    /**
     * Called without an exception when the SDK reports errors as a list, so the log line then has
     * no cause attached.
     */
    private fun initializationError(exception: NorrilinException? = null) {
        iceAllatroLogger.error("Norrilin Error", exception)
        // The error screen takes the same container and tag as the flow screens, and finish is
        // passed as the closing action.
        showError(
            supportFragmentManager,
            R.id.idValidationFragment,
            ID_VERIFICATION_FRAGMENT_TAG,
            getIceDescription(this, "sdkInitializeError"),
            getIceDescription(this, "sdkInitializeErrorMessage")
        ) { finish() }
    }

    /*
    Parameters and contract for launching the flow and reading its result
    */
    data class IdVerificationFlowParameters(val reservationId: String, val useNorrilin: Boolean)

    /**
     * Launches the flow with a reservation ID and Norrilin choice, and reports true only when the
     * user finished verification.
     */
    class IdVerificationFlowContract :
        ActivityResultContract<IdVerificationFlowParameters, Boolean>() {

        /**
         * Puts both extras that onCreate and shouldUseNorrilin read back.
         */
        override fun createIntent(
            context: Context,
            params: IdVerificationFlowParameters
        ): Intent =
            Intent(context, IdVerificationFlowActivity::class.java)
                .putExtra(EXTRA_RESERVATION_ID, params.reservationId)
                .putExtra(EXTRA_USE_NORRILIN, params.useNorrilin)

        /**
         * The returned intent is ignored; only the result code decides the answer.
         */
        override fun parseResult(
            resultCode: Int,
            intent: Intent?
        ): Boolean {
            return resultCode == ID_VERIFICATION_RESULT_CODE
        }
    }

    companion object {
        /**
         * Both keys are private, so the contract is the only way shown to build an intent that
         * this activity accepts.
         */
        private const val EXTRA_USE_NORRILIN = "use_norrilin"
        private const val EXTRA_RESERVATION_ID = "reservation_id"
        private const val ID_VERIFICATION_RESULT_CODE = 2
        /**
         * The flow screens and the error screen share this tag.
         */
        private const val ID_VERIFICATION_FRAGMENT_TAG = "ID_VERIFICATION_FRAGMENT_TAG"
    }
}
