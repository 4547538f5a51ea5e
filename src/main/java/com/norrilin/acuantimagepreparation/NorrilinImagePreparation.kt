/*
 * Singleton facade that forwards document-image operations (quality scores, cropping, detection,
 * MRZ handling, thresholding) to ImageProcessing, gating each behind one of two flags.
 * isInitialized guards the general operations, and isOzoneAllowed guards the MRZ and threshold
 * group. Both flags are set together by init(SecureAuthorizations). The deprecated
 * init(Credential, ...) path sets only isInitialized, after sending the credentials through
 * ConnectInitializationWS on a background executor and parsing its JSON array reply. That path
 * also stores the resulting Authorizations in the Credential singleton and always finishes through
 * callListener, which clears isInitializing and reports to the listener.
 */
package com.norrilin.acuantimagepreparation

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Authorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.background.EvaluationTask
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.model.DetectData
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener
import com.norrilin.acuantimagepreparation.service.NetworkListener

import kotlin.Pair

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object NorrilinImagePreparation {

    /**
     * Set by either init path. init(SecureAuthorizations) can also set it to false, and the
     * network path sets it to false on a JSON parse failure.
     */
    private var isInitialized = false
    /**
     * True only while a network init request is pending. It is cleared by callListener and, on
     * HTTP 200 replies, again by the finally block.
     */
    private var isInitializing = false
    /**
     * Only init(SecureAuthorizations) sets this, so initializing through the network path alone
     * leaves cropMrz, detectMrz and threshold throwing.
     */
    private var isOzoneAllowed = false

    const val CAPTURE_TYPE_TAG = "captureType"

    /**
     * Evaluate if an Image is “good quality”. This is to be called on the UI thread as this is an
     * Asynchronous Task
     * @param context
     * @param croppingData object containing all information required for image processing
     * @param listener
     * @return an AsyncTask which will perform evaluation in the background
     */
    @Throws(IllegalStateException::class)
    fun evaluateImage(context: Context, croppingData: CroppingData, listener: EvaluateImageListener): AsyncTask<String, String?, String?> {


        // The check runs before the task is built, so an uninitialized call starts nothing and
        // never calls the listener.
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        // execute() is called with no arguments; results reach the caller through the listener,
        // not through the returned task.
        return EvaluationTask(context, croppingData, listener).execute()
    }

    /**
     * Crop, deskew and/or sharpen a document
     * @param data object containing all information required for image cropping
     * @return A deskewed, cropped and sharpened image.
     */
    @Throws(IllegalStateException::class)
    fun crop(data: CroppingData?): Image {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        // The processing mode is read from the Credential singleton on every call, so a later
        // credentials change affects the next crop.
        return ImageProcessing.crop(data,Credential.get().secureAuthorizations.processingMode)
    }

    @Throws(IllegalStateException::class)
    internal fun cropDetailed(data: CroppingData?): Pair<Image,Long> {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.cropDetailed(data,Credential.get().secureAuthorizations.processingMode)
    }

    /**
     * This is gated only by isOzoneAllowed, not isInitialized. A null data or null data.image
     * gives an Image carrying error -7 instead of throwing.
     */
    @Throws(IllegalStateException::class)
    fun cropMrz(data: CroppingData?, image: Image?): Image {

        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone".toString())
        }

        if (data?.image != null) {
            return ImageProcessing.cropMrz(DetectData(data.image!!), image)
        }

        val croppedImage: Image = Image()
        croppedImage.error = Error(-7, "Could not crop image")
        return croppedImage
    }

    /**
     * The non-null overload passes straight through, with no -7 fallback.
     */
    fun cropMrz(data: DetectData, image: Image): Image {

        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone".toString())
        }

        return ImageProcessing.cropMrz(data, image)
    }

    @Throws(IllegalStateException::class)
    @Deprecated("Use DetectData in place of CroppingData")
    fun detect(data: CroppingData?): Image {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        if (data?.image != null) {
            return ImageProcessing.detect(DetectData(data.image!!))
        }

        val image: Image = Image()
        image.error = Error(-7, "Could not crop image")
        return image
    }

    fun detect(data: DetectData): Image {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.detect(data)
    }

    @Throws(IllegalStateException::class)
    @Deprecated("Use DetectData in place of CroppingData")
    fun detectMrz(data: CroppingData?): Image {

        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone".toString())
        }


        if (data?.image != null) {
            return ImageProcessing.detectMrz(DetectData(data.image!!))
        }

        val image: Image = Image()
        image.error = Error( -7, "Could not crop image")
        return image
    }

    fun detectMrz(data: DetectData): Image {

        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone".toString())
        }

        return ImageProcessing.detectMrz(data)
    }

    /**
     * This is gated by isOzoneAllowed, and the nullable bitmap is passed on as is.
     */
    fun threshold(data: Bitmap?): Bitmap {

        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone".toString())
        }

        return ImageProcessing.threshold(data)
    }

    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap? {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.resize(bitmap, targetWidth)
    }

    @Throws(IllegalStateException::class)
    fun sharpness(image: Bitmap?): Int {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.sharpnessScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun sharpnessDetailed(image: Bitmap?): Pair<Int, Long> {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.sharpnessScoreDetailed(image)
    }

    @Throws(IllegalStateException::class)
    fun glare(image: Bitmap?): Int {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.glareScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun glareDetailed(image: Bitmap?): Pair<Int, Long> {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.glareScoreDetailed(image)
    }

    @Throws(IllegalStateException::class)
    internal fun moire(image: Bitmap?): Pair<Int, Int> {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.moireScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun moireDetailed(image: Bitmap?): Pair<Pair<Int, Int>, Long> {

        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized".toString())
        }

        return ImageProcessing.moireScoreDetailed(image)
    }

    /**
     * This is the only call with no gate, so it works before any init.
     */
    internal fun getCvmlVersion(): String {

        return ImageProcessing.getCvmlVersion()
    }

    /**
     * Either ozoneAuth or chipExtract enables the MRZ group, while basicAuth alone decides
     * isInitialized, overwriting any earlier value. Example: ozoneAuth=false, chipExtract=true,
     * basicAuth=false allows cropMrz but makes crop throw.
     */
    internal fun init(secureAuthorizations: SecureAuthorizations) {
        isOzoneAllowed = secureAuthorizations.ozoneAuth || secureAuthorizations.chipExtract
        isInitialized = secureAuthorizations.basicAuth
    }

    @Synchronized
    @Deprecated("Should not be used, Instead use the ImageProcessorInitializer along with acuantcommons init methods")
    fun init(credential: Credential?, listener: InitializationListener) {

        // When not yet initialized, a null credential returns without calling the listener. A
        // second call before the first reply also starts another request, because isInitializing
        // is checked only in the initialized branch.
        if (!isInitialized) {
            if (credential != null) {
                isInitializing = true
                val endpoints = credential.endpoints
                intialize(credential, endpoints, listener)
            }
        } else {
            // When already initialized, the listener gets error -4 if a request is still flagged
            // as in progress, otherwise success right away.
            if (isInitializing) {
                listener.initializationFinished(Error(-4, "Initialization not finished"))
            } else {
                listener.initializationFinished(null)
            }
        }
    }

    private fun intialize(credential: Credential, endpoints: Endpoints, listener: InitializationListener) {
        val connectInitializationWS = ConnectInitializationWS(credential.username,
                credential.password,
                credential.subscription,
                endpoints.idEndpoint)
        connectInitializationWS.setListener(object : NetworkListener {
            override fun networkRequestCompleted(result: String, code: Int) {
                // Any code other than 200 gives error -5 with description "code:body", for example
                // "401:" followed by the reply text. isInitialized is left unchanged, and only
                // callListener clears isInitializing on this path.
                if (code != 200) {
                    val error = Error(-5)
                    error.errorDescription = "${code}:${result}"
                    callListener(listener, error)
                } else {
                    try {
                        val intializationPacket = JSONArray(result)
                        var subscriptionInfo: JSONObject? = null
                        // The first entry whose "Id" equals the subscription, ignoring case, is
                        // used. An entry without "Id" makes getString throw, which ends as error
                        // -6.
                        if (credential.subscription != null) {
                            for (i in 0 until intializationPacket.length()) {
                                val id: String? = intializationPacket.getJSONObject(i).getString("Id")
                                if (id != null && id.equals(credential.subscription, ignoreCase = true)) {
                                    subscriptionInfo = intializationPacket.getJSONObject(i)
                                    break
                                }
                            }
                            if (subscriptionInfo != null) {
                                val authorizations = Authorizations()
                                // A DocumentProcessMode of 2 means Authentication and any other
                                // value means DataCapture; an absent key leaves the Authorizations
                                // default.
                                if (subscriptionInfo.has("DocumentProcessMode")) {
                                    if (subscriptionInfo.getInt("DocumentProcessMode") == 2) {
                                        authorizations.documentProcessingMode = ProcessingMode.Authentication
                                    } else {
                                        authorizations.documentProcessingMode = ProcessingMode.DataCapture
                                    }
                                }
                                // IsActive feeds both flags, so a single false fails both checks
                                // below. A missing IsActive throws and ends as error -6.
                                authorizations.accountStatus = subscriptionInfo.getBoolean("IsActive")
                                authorizations.licenseKeyActivated = subscriptionInfo.getBoolean("IsActive")
                                authorizations.nfcReadingAllowed = true
                                // The authorizations are stored in the Credential singleton before
                                // validity is checked, so inactive accounts are stored too.
                                Credential.get().auth = authorizations
                                if (authorizations.accountStatus && authorizations.licenseKeyActivated) {
                                    // Authentication source is valid
                                    isInitialized = true
                                    callListener(listener, null)
                                } else {
                                    // Authentication source is not valid
                                    callListener(listener, Error(-1, "Invalid credentials"))
                                }
                            } else {
                                // Subscription is not in the response packet
                                callListener(listener, Error(-1, "Invalid credentials"))
                            }
                        } else {
                            // With no subscription, any reply that parses as a JSON array grants
                            // full authorizations without reading its contents.
                            isInitialized = true
                            val authorizations = Authorizations()
                            authorizations.documentProcessingMode = ProcessingMode.Authentication
                            authorizations.accountStatus = true
                            authorizations.licenseKeyActivated = true
                            authorizations.nfcReadingAllowed = true
                            Credential.get().auth = authorizations
                            callListener(listener, null)
                        }
                    } catch (e: JSONException) {
                        // A parse failure always leaves the controller uninitialized, even though
                        // a later getBoolean or getInt can throw after fields were already read.
                        isInitialized = false
                        callListener(listener, Error(-6, "Invalid Json response"))
                    } finally {
                        // This runs on every 200 path after callListener, so isInitializing ends
                        // false even if the listener throws.
                        isInitializing = false
                    }
                }
            }
        })
        // The request is sent on the thread pool so it runs alongside other AsyncTasks; below API
        // 11 execute() is used instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            connectInitializationWS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            //this doesnt run parallel, however it supports API < 11
            connectInitializationWS.execute()
        }
    }

    /**
     * isInitializing is cleared before the listener runs, so a listener that calls init again sees
     * no request in progress. Errors are logged with their code and description, and a null
     * listener is skipped.
     */
    internal fun callListener(listener: InitializationListener?, error: Error?) {
        isInitializing = false
        if (error != null) {
            Log.e("Error Exception:",
                    String.format("Failed to initialize, code: %d, description: %s", error.errorCode,
                            error.errorDescription))
        }
        if (listener != null) {
            listener.initializationFinished(error)
        }
    }
}
