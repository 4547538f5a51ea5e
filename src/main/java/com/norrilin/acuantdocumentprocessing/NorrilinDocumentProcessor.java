package com.norrilin.acuantdocumentprocessing;

import android.os.AsyncTask;

import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantdocumentprocessing.model.DeleteType;
import com.norrilin.acuantdocumentprocessing.model.EvaluatedImageData;
import com.norrilin.acuantdocumentprocessing.model.IdData;
import com.norrilin.acuantdocumentprocessing.model.IdOptions;
import com.norrilin.acuantdocumentprocessing.service.ConnectCreateInstaceService;
import com.norrilin.acuantdocumentprocessing.service.DeleteHealthInsuranceInstanceService;
import com.norrilin.acuantdocumentprocessing.service.DeleteInstanceService;
import com.norrilin.acuantdocumentprocessing.service.GetDataService;
import com.norrilin.acuantdocumentprocessing.service.HealthInsuranceGetDataService;
import com.norrilin.acuantdocumentprocessing.service.UploadImageService;
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener;
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener;
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener;
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener;

/**
 * Main Norrilin Document Processor Class. All the necessary interactions for processing a document include:<br><ul>
 * <li>Step 1: CreateInstance</li><li>Step 2: UploadImage</li>
 * <li>Step 3: GetData</li><li>Step 4: DeleteInstance</li>
 * */

public class NorrilinDocumentProcessor
{

    /**
     * Private so the class is used only through its static methods.
     */
    private NorrilinDocumentProcessor() {

    }

    /**
     * Create an instance (session) for processing images through the Norrilin Document Processing Service.
     *
     * @param idOptions The id options which will be used in the execution.
     *             type IdOptions
     *
     * @param createInstanceListener AsynchronousApiListener
     */
    public static void createInstance(IdOptions idOptions, CreateInstanceListener createInstanceListener)
    {
        // Runs on the shared thread pool so several requests can be in flight at once; the result
        // arrives only through the listener, never as a return value.
        new ConnectCreateInstaceService(idOptions, createInstanceListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Upload an image to the Norrilin Document Processing Service (for processing).
     *<br> When an image is submitted, an instance id is required to know what session the image is associated with.
     * <br> This variable is created in the createInstance() method call, above.
     * @param instanceId The instance id for which the image is associated.
     *                   type String
     *
     * @param data The image data which will be uploaded to the Norrilin Document Processing Service.
     *             type IdData
     *
     * @param idOptions The id options which will be used in the execution.
     *             type IdOptions
     *
     * @param uploadImageListener AsynchronousApiListener
     */
    public static void uploadImage (String instanceId, IdData data, IdOptions idOptions, UploadImageListener uploadImageListener)
    {
        // The instance id must come from a completed createInstance call; this method does not
        // check it before starting the upload.
        new UploadImageService(idOptions, instanceId, data, uploadImageListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Upload an image to the Norrilin Document Processing Service (for processing).
     *<br> When an image is submitted, an instance id is required to know what session the image is associated with.
     * <br> This variable is created in the createInstance() method call, above.
     * @param instanceId The instance id for which the image is associated.
     *                   type String
     *
     * @param data The image data which will be uploaded to the Norrilin Document Processing Service.
     *             type EvaluatedImageData
     *
     * @param idOptions The id options which will be used in the execution.
     *             type IdOptions
     *
     * @param uploadImageListener AsynchronousApiListener
     */
    public static void uploadImage (String instanceId, EvaluatedImageData data, IdOptions idOptions, UploadImageListener uploadImageListener)
    {
        // Same as the IdData overload, but takes already evaluated image data; both forward to the
        // same service type.
        new UploadImageService(idOptions, instanceId, data, uploadImageListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get processed data for a document.
     *
     * @param instanceId The instance id for which the image is associated.
     *                   type String
     *
     * @param isHealthInsurance Whether the document is a health insurance card.
     *
     * @param getDataListener AsynchronousApiListener
     **/
    public static void getData (String instanceId, boolean isHealthInsurance, GetDataListener getDataListener){
        // Health insurance cards go to their own service, which is not given the credential that
        // the ID path reads from Credential.get().
        if (isHealthInsurance) {
            new HealthInsuranceGetDataService(instanceId, getDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // The credential is read at call time, so it must be set before getData is called.
            new GetDataService(instanceId, Credential.get(), getDataListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * Delete a processing instance from the Norrilin Document Processing Service.
     *
     * @param instanceId The instance id for which the image is associated.
     *                   type String
     *
     * @param type The kind of instance to delete.
     *
     * @param deleteListener AsynchronousApiListener
     */
    public static void deleteInstance (String instanceId, DeleteType type, DeleteListener deleteListener){
        // Any other DeleteType, or null, starts no request, and the listener is never called.
        if (type == DeleteType.ID) {
            new DeleteInstanceService(instanceId, deleteListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (type == DeleteType.MedicalCard) {
            new DeleteHealthInsuranceInstanceService(instanceId, deleteListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
