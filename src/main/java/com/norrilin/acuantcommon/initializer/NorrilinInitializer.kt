/*
 * Starts the SDK. It loads credentials and endpoints from an XML asset into the shared Credential,
 * or only swaps the token when a credential already exists, then runs an AcasInitializationWS
 * request in the background. On a 200 response it stores the returned authorizations in the
 * credential and starts every supplied package. It counts their callbacks and calls the caller's
 * callback once, after the last one, with the gathered errors or with success. The companion's
 * isInitializing flag makes a call made while another is pending do nothing and return null. Read
 * and parse failures are rethrown as NorrilinException.
 */
package com.norrilin.acuantcommon.initializer

import android.content.Context
import android.os.AsyncTask
import android.os.Build

import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error

import java.io.IOException
import java.io.InputStream

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class NorrilinInitializer {
    companion object {

        /**
         * Forwards to intialize with no token, so a config file without a token keeps its username
         * and password; returns the started request task, or null when nothing was started.
         */
        @JvmStatic
        @Throws(NorrilinException::class)
        fun initialize(filePath: String? = null, context: Context, packages: List<INorrilinPackage>? = null, callback: INorrilinPackageCallback? = null): AsyncTask<*,*,*>? {
            return intialize(filePath, context, packages, callback)
        }

        /**
         * Same path with a token: a fresh config is stored through Credential.initWithToken, while
         * an existing credential only gets its token replaced.
         */
        @JvmStatic
        @Throws(NorrilinException::class)
        fun initializeWithToken(filePath: String, token: String, context: Context, packages: List<INorrilinPackage>, callback: INorrilinPackageCallback): AsyncTask<*,*,*>? {
            return intialize(filePath, context, packages, callback, token)
        }

        @Deprecated(message = "This method name has a typo, use initialize for the same functionality. Eventually this method will be removed")
        @JvmStatic
        @Throws(NorrilinException::class)
        fun intialize(filePath: String? = null, context: Context, packages: List<INorrilinPackage>? = null, callback: INorrilinPackageCallback? = null, token: String? = null): AsyncTask<*,*,*>? {

            try {
                // A call made while an earlier one is still pending skips all work and falls
                // through to return null.
                if (!isInitializing) {
                    this.isInitializing = true

                    // Load the config file only when no credential exists yet; otherwise just refresh the token
                    if (Credential.get() == null && filePath != null) {
                        // A missing asset throws IOException here, which is rethrown as "Could not
                        // retrieve config".
                        val stream = context.assets.open(filePath)
                        parseXml(stream, token)
                        stream.close()
                    } else if (token != null && Credential.get() != null) {
                        Credential.setToken(token)
                    }
                    // The credential's success flag decides whether the service is contacted at
                    // all; otherwise the caller gets error -3 and no request is made.
                    if (Credential.get().success) {
                        val credential = Credential.get()
                        val listener = object : AcasListener {
                            override fun networkRequestCompleted(secureAuthorizations: SecureAuthorizations?, statusCode: Int) {
                                // Any status other than 200 is reported as error -1, and no
                                // package is started.
                                if (statusCode != 200) {
                                    isInitializing = false
                                    callback?.onInitializeFailed(listOf(Error(-1, "Invalid credentials")))
                                } else {
                                    packages?.apply {
                                        val errors = arrayListOf<Error>()
                                        // The count is shared by all package callbacks and
                                        // compared with size, the package list from apply.
                                        // Example: with 3 packages where one fails with 2 errors,
                                        // the third callback to arrive brings the count to 3, and
                                        // the caller gets those 2 errors whichever callback came
                                        // last.
                                        var finishCounter = 0
                                        // The authorizations are stored before any package starts,
                                        // so every package reads them from the credential it is
                                        // given.
                                        Credential.get().secureAuthorizations = secureAuthorizations
                                        forEach {
                                            it.initialize(Credential.get(), context, object : INorrilinPackageCallback {
                                                override fun onInitializeFailed(error: List<Error>) {
                                                    synchronized(this) {
                                                        finishCounter += 1

                                                        errors.addAll(error)

                                                        // Only the final callback reports; earlier failures
                                                        // just add their errors and wait.
                                                        if (finishCounter == size) {
                                                            isInitializing = false
                                                            callback?.onInitializeFailed(errors)
                                                        }
                                                    }
                                                }

                                                override fun onInitializeSuccess() {
                                                    synchronized(this) {
                                                        finishCounter += 1
                                                        if (finishCounter == size) {

                                                            // A successful last package still ends in failure if
                                                            // any earlier package added errors.
                                                            if (errors.any()) {
                                                                isInitializing = false
                                                                callback?.onInitializeFailed(errors)
                                                            } else {
                                                                isInitializing = false
                                                                callback?.onInitializeSuccess()
                                                            }
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    }
                                }
                            }
                        }
                        // The request uses the credential captured above; its result comes back
                        // through the listener.
                        val wsTask = AcasInitializationWS(credential, listener)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // From Honeycomb on, execute() runs tasks one at a time, so the thread
                            // pool executor is named explicitly to run this request in parallel
                            // with other tasks.
                            wsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        } else {
                            wsTask.execute()
                        }
                        // The caller gets the running task; completion is still reported only
                        // through callback.
                        return wsTask
                    } else {
                        isInitializing = false
                        callback?.onInitializeFailed(listOf(Error(-3, "Invalid/unapproved endpoint")))
                    }
                }
            } catch (e: IOException) {
                // Each catch clears the flag before rethrowing, so a later call can try again.
                isInitializing = false
                throw NorrilinException("Could not retrieve config")
            } catch (e: XmlPullParserException) {
                isInitializing = false
                throw NorrilinException("Could not parse config")
            } catch (e: Exception) {
                isInitializing = false
                // Any other failure, such as a runtime error from Credential, is printed and
                // wrapped in a generic message.
                e.printStackTrace()
                throw NorrilinException("Could not initialize")
            }
            // Reached when a call was already in progress or the endpoint check failed.
            return null
        }

        @JvmStatic
        @JvmOverloads
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseXml(inputStream: InputStream, token: String? = null) {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // A null encoding leaves the parser to detect it from the stream.
            parser.setInput(inputStream, null)
            var eventType = parser.eventType
            var currentTag = ""

            var subscription: String? = null
            var username: String? = null
            var password: String? = null
            var frmEndpoint: String? = null
            var assureEndpoint: String? = null
            var medEndpoint: String? = null
            var passiveLivenessEndpoint: String? = null
            var acasEndpoint: String? = null
            var ozoneEndpoint: String? = null

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> currentTag = parser.name
                    // Resetting on END_TAG makes whitespace text between elements match no key.
                    XmlPullParser.END_TAG -> currentTag = ""
                    XmlPullParser.TEXT -> when (currentTag) {
                        CONFIG_USERNAME_KEY -> username = parser.text
                        CONFIG_PASSWORD_KEY -> password = parser.text
                        CONFIG_ACU_SUBSCRIPTION -> subscription = parser.text
                        CONFIG_FRM_ENDPOINT -> frmEndpoint = parser.text
                        CONFIG_ASSURE_ENDPOINT -> assureEndpoint = parser.text
                        CONFIG_MED_ENDPOINT -> medEndpoint = parser.text
                        CONFIG_PASSIVE_LIVENESS_ENDPOINT -> passiveLivenessEndpoint = parser.text
                        CONFIG_ACAS_ENDPOINT -> acasEndpoint = parser.text
                        CONFIG_OZONE_ENDPOINT -> ozoneEndpoint = parser.text
                    }
                }
                eventType = parser.next()
            }

            // With a token, the parsed username and password are dropped and the token is stored
            // in their place.
            if (token == null) {
                Credential.init(username, password, subscription, frmEndpoint, assureEndpoint, medEndpoint, passiveLivenessEndpoint, acasEndpoint, ozoneEndpoint)
            } else {
                Credential.initWithToken(token, subscription, frmEndpoint, assureEndpoint, medEndpoint, passiveLivenessEndpoint, acasEndpoint, ozoneEndpoint)
            }
        }

        /**
         * Element names the config XML must use for each value.
         */
        private const val CONFIG_USERNAME_KEY = "norrilin_username"
        private const val CONFIG_PASSWORD_KEY = "norrilin_password"
        private const val CONFIG_ACU_SUBSCRIPTION = "norrilin_subscription"
        private const val CONFIG_FRM_ENDPOINT = "frm_endpoint"
        private const val CONFIG_ASSURE_ENDPOINT = "assureid_endpoint"
        private const val CONFIG_MED_ENDPOINT = "med_endpoint"
        private const val CONFIG_PASSIVE_LIVENESS_ENDPOINT = "passive_liveness_endpoint"
        private const val CONFIG_ACAS_ENDPOINT = "acas_endpoint"
        private const val CONFIG_OZONE_ENDPOINT = "ozone_endpoint"

        /**
         * Shared across all calls in the process; set on entry and cleared when initialization
         * ends in a reported outcome or an exception.
         */
        internal var isInitializing = false
    }
}
