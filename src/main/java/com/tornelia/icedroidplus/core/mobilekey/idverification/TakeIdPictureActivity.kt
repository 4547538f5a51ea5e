/*
 * Shows a camera screen that captures one ID document or selfie photo and returns the saved file's
 * path to the caller. A caller launches it through TakePictureContract with a mode, which travels
 * as an ordinal extra. onCreate reads that mode and sets the camera facing, overlay border,
 * description text and flash toggle, then registers a camera listener. The shutter button starts a
 * capture, and the listener writes the JPEG into the cache directory under a name built from the
 * mode, sets the result and finishes. parseResult turns that result into a TakePictureResult, and
 * deleteTempFiles removes the cached files using the same naming scheme.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.widget.ContentLoadingProgressBar
import com.tornelia.android.widget.TextViewPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.AuthenticatedUserActivity
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.DocumentBorderDrawable
import com.tornelia.icedroidplus.core.mobilekey.idverification.util.SelfieBorderDrawable
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.SizeSelectors
import java.io.File

class TakeIdPictureActivity : AuthenticatedUserActivity() {

    enum class TakePictureMode { DOCUMENT, SELFIE; }

    class TakePictureContract : ActivityResultContract<TakePictureMode, TakePictureResult>() {

        /**
         * The mode is sent as its ordinal, and onCreate turns it back into a mode by indexing
         * TakePictureMode.values(), so both sides rely on the same enum order.
         */
        override fun createIntent(context: Context, input: TakePictureMode) =
            Intent(context, TakeIdPictureActivity::class.java)
                .putExtra(EXTRA_TAKE_PICTURE_MODE, input.ordinal)

        /**
         * A RESULT_OK result only becomes Success when it carries a non-empty URI path, so
         * RESULT_OK with a null intent gives Failure. RESULT_FAILURE (2) and any unrecognised code
         * also give Failure.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) = when (resultCode) {
            Activity.RESULT_OK -> {
                if (intent?.data?.path.isNullOrEmpty()) {
                    TakePictureResult.Failure
                } else {
                    // requireNotNull cannot throw here, because the check above has already ruled
                    // out a null or empty path.
                    TakePictureResult.Success(requireNotNull(intent?.data?.path))
                }
            }
            Activity.RESULT_CANCELED -> TakePictureResult.Canceled
            RESULT_FAILURE -> TakePictureResult.Failure
            else -> TakePictureResult.Failure
        }
    }

    sealed class TakePictureResult {
        object Canceled : TakePictureResult()
        object Failure : TakePictureResult()
        class Success(val path: String) : TakePictureResult()
    }

    companion object {

        /**
         * Builds the same "capture-<MODE>.jpeg" names that onPictureTaken writes, for example
         * capture-DOCUMENT.jpeg and capture-SELFIE.jpeg. runCatching keeps an exception on one
         * file from stopping the loop, and the Boolean from delete is ignored.
         */
        fun deleteTempFiles(context: Context) {
            TakePictureMode.values().forEach { mode ->
                runCatching { File(context.cacheDir, "capture-${mode.name}.jpeg").delete() }
            }
        }

        private const val TAG = "TakePictureActivity"
        /**
         * Value 2 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so parseResult can
         * tell it apart from both.
         */
        const val RESULT_FAILURE = 2

        const val EXTRA_TAKE_PICTURE_MODE = "extra_take_picture_mode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_verify_take_picture)

        // The back arrow reports RESULT_CANCELED, which parseResult maps to
        // TakePictureResult.Canceled.
        findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // The button is disabled before takePicture, so further taps are ignored while a capture
        // is under way. It is never re-enabled, because every outcome in the listener below ends
        // with finish().
        findViewById<AppCompatImageButton>(R.id.takePictureButton).setOnClickListener {
            findViewById<AppCompatImageButton>(R.id.takePictureButton).isEnabled = false
            findViewById<CameraView>(R.id.cameraView).takePicture()
        }

        // If the extra is missing, the mode falls back to DOCUMENT.
        val mode = TakePictureMode.values()[intent.getIntExtra(
            EXTRA_TAKE_PICTURE_MODE, TakePictureMode.DOCUMENT.ordinal
        )]

        // Document mode uses the back camera and starts with the flash toggle visible. Selfie mode
        // uses the front camera and hides the toggle.
        when (mode) {
            TakePictureMode.DOCUMENT -> {
                findViewById<CheckBox>(R.id.cameraFlashView).visibility = View.VISIBLE
                findViewById<CameraView>(R.id.cameraView).facing = Facing.BACK
                findViewById<TextViewPlus>(R.id.takePictureDescription).text = IceDescriptions.get(
                    this@TakeIdPictureActivity,
                    "idVerification",
                    "documentFrontImageTitle"
                )
                findViewById<ImageView>(R.id.takePictureOverlayBorderView).setImageDrawable(
                    DocumentBorderDrawable(this@TakeIdPictureActivity)
                )
            }
            TakePictureMode.SELFIE -> {
                findViewById<CheckBox>(R.id.cameraFlashView).visibility = View.INVISIBLE
                findViewById<CameraView>(R.id.cameraView).facing = Facing.FRONT
                findViewById<TextViewPlus>(R.id.takePictureDescription).text = IceDescriptions.get(
                    this@TakeIdPictureActivity,
                    "idVerification",
                    "selfImageTitle"
                )
                findViewById<ImageView>(R.id.takePictureOverlayBorderView).setImageDrawable(
                    SelfieBorderDrawable(this@TakeIdPictureActivity)
                )
            }
        }

        findViewById<CameraView>(R.id.cameraView).addCameraListener(object : CameraListener() {
            // The file name depends only on the mode, so a new capture overwrites the earlier file
            // for the same mode. The callback receives null when the file could not be written,
            // and that case is reported as RESULT_FAILURE.
            override fun onPictureTaken(result: PictureResult) = result.toFile(
                File(cacheDir, "capture-${mode.name}.jpeg"),
                FileCallback { file ->
                    if (file == null) {
                        IceLogger.e(TAG, "Took a picture but can't store!")
                        setResult(RESULT_FAILURE)
                    } else {
                        IceLogger.d(TAG, "Took a picture and stored at ${file.path}")
                        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                    }
                    // Finishing in both branches returns control, and whichever result was set, to
                    // the caller.
                    finish()
                }
            )

            override fun onCameraError(exception: CameraException) {
                IceLogger.e(TAG, "Failed to take a picture", exception)
                setResult(RESULT_FAILURE)
                finish()
            }

            // The progress bar appears at the shutter moment and stays visible until the activity
            // finishes.
            override fun onPictureShutter() {
                findViewById<ContentLoadingProgressBar>(R.id.takePictureProgressView).visibility = View.VISIBLE
            }

            // In document mode the toggle stays visible only if the camera supports both OFF and
            // TORCH, the two modes the checkbox switches between. Selfie mode keeps the INVISIBLE
            // state set in onCreate.
            override fun onCameraOpened(options: CameraOptions) {
                when (mode) {
                    TakePictureMode.DOCUMENT -> {
                        val supportedFlash = listOf(Flash.OFF, Flash.TORCH)
                        if (options.supportedFlash.containsAll(supportedFlash)) {
                            findViewById<CheckBox>(R.id.cameraFlashView).visibility = View.VISIBLE
                        } else {
                            findViewById<CheckBox>(R.id.cameraFlashView).visibility = View.INVISIBLE
                        }
                    }
                    TakePictureMode.SELFIE -> {
                        // do nothing
                    }
                }
            }
        })

        // Prefers sizes whose area is at most 4,000,000 pixels. For example, 2560x1440 (3,686,400)
        // qualifies, while 4000x3000 (12,000,000) does not. If no size qualifies, the biggest
        // available size is used.
        findViewById<CameraView>(R.id.cameraView).setPictureSize(
            SizeSelectors.or(
                SizeSelectors.maxArea(4000000),
                SizeSelectors.biggest()
            )
        )

        findViewById<CameraView>(R.id.cameraView).pictureFormat = PictureFormat.JPEG

        // Ties opening and closing the camera to this activity's lifecycle, so onCreate never
        // opens or closes it directly.
        findViewById<CameraView>(R.id.cameraView).setLifecycleOwner(this)

        // The checkbox is disabled while the new flash mode is set on the camera. It is enabled
        // again by a runnable posted to the view's queue, so it stays disabled until that runnable
        // runs.
        findViewById<CheckBox>(R.id.cameraFlashView).setOnCheckedChangeListener { _, isChecked ->
            findViewById<CheckBox>(R.id.cameraFlashView).isEnabled = false
            findViewById<CameraView>(R.id.cameraView).flash = if (isChecked) {
                Flash.TORCH
            } else {
                Flash.OFF
            }

            findViewById<CheckBox>(R.id.cameraFlashView).post {
                findViewById<CheckBox>(R.id.cameraFlashView).isEnabled = true
            }
        }
    }
}
