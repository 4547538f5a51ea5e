/*
 * Turns a passive-liveness JSON response into a result object. initWithJsonString fills in the
 * assessment, score, transaction id, error code and error text, each only when its key is present.
 * If parsing throws a JSONException, it returns a new result marked Error and InvalidJson instead.
 */
package com.norrilin.acuantpassiveliveness.model

import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness
import org.json.JSONException
import org.json.JSONObject

class PassiveLivenessResult {
    /**
     * Stays null when LivenessResult or its LivenessAssessment key is missing or null.
     */
    var livenessAssessment: NorrilinPassiveLiveness.LivenessAssessment? = null
    var transactionId: String? = null

    /**
     * Keeps 0 when no Score is present, so 0 alone does not show that the service returned a
     * score.
     */
    var score = 0

    var errorCode: NorrilinPassiveLiveness.PassiveLivenessErrorCode? = null

    var errorDesc: String? = null

    companion object {
        /**
         * A null input becomes an empty string, which fails to parse and so yields the InvalidJson
         * result. For example,
         * {"LivenessResult":{"Score":85,"LivenessAssessment":"Live"},"TransactionId":"t1"} gives
         * score 85, Live and transactionId t1, with errorCode and errorDesc left null.
         */
        fun initWithJsonString(jsonString: String?): PassiveLivenessResult {
            val passiveLivenessResult = PassiveLivenessResult()
            try {
                val results = JSONObject(jsonString ?: "")
                if (results.has("LivenessResult") && !results.isNull("LivenessResult")) {
                    val livenessResult = results.getJSONObject("LivenessResult")
                    // has() is true even for an explicit JSON null. A null Score then makes getInt
                    // throw, and the whole response becomes the InvalidJson result.
                    if (livenessResult.has("Score")) {
                        passiveLivenessResult.score = livenessResult.getInt("Score")
                    }
                    if (livenessResult.has("LivenessAssessment")) {
                        // Any assessment text other than the three known values, such as an empty
                        // string, maps to Error.
                        when (livenessResult.getString("LivenessAssessment")) {
                            "Live" -> passiveLivenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Live
                            "NotLive" -> passiveLivenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.NotLive
                            "PoorQuality" -> passiveLivenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.PoorQuality
                            else -> passiveLivenessResult.livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Error
                        }
                    }
                }

                if (results.has("TransactionId")) {
                    passiveLivenessResult.transactionId = results.getString("TransactionId")
                }

                // isNull is also true when the key is absent, so a response without ErrorCode
                // leaves errorCode null.
                if (!results.isNull("ErrorCode")) {

                    // Codes other than the known ones become Unknown.
                    when (results.getString("ErrorCode")) {
                        "NotFound" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.NotFound
                        "FailedToReadImage" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.FailedToReadImage
                        "FaceNotFound" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceNotFound
                        "InvalidRequest" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidRequest
                        "Unauthorized" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.Unauthorized
                        "FaceTooClose" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceTooClose
                        "FaceTooSmall" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceTooSmall
                        "InvalidRequestSettings" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidRequestSettings
                        "FaceAngleTooLarge" -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.FaceAngleTooLarge
                        else -> passiveLivenessResult.errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.Unknown
                    }
                }

                if (!results.isNull("Error")) {
                    passiveLivenessResult.errorDesc = results.getString("Error")
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
                // Returns a fresh object rather than the partly filled one, so fields read before
                // the failure, such as score, are discarded.
                return PassiveLivenessResult().apply {
                    livenessAssessment = NorrilinPassiveLiveness.LivenessAssessment.Error
                    errorCode = NorrilinPassiveLiveness.PassiveLivenessErrorCode.InvalidJson
                    errorDesc = "Json file Unreadable"
                }
            }
            return passiveLivenessResult
        }
    }
}
