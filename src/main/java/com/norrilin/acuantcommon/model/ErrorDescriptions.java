package com.norrilin.acuantcommon.model;

/**
 * Each constant pairs by name with the code in ErrorCodes; the facial descriptions carry an extra
 * _JALLELOR suffix.
 */
public class ErrorDescriptions {

    /*CommonDescError*/
    public static final String ERROR_DESC_InvalidCredentials = "Invalid credentials";
    public static final String ERROR_DESC_InvalidLicenseKey = "Invalid License Key";
    public static final String ERROR_DESC_InvalidEndpoint = "Invalid/unapproved endpoint";
    public static final String ERROR_DESC_InitializationNotFinished = "Initialization not finished";
    public static final String ERROR_DESC_Network = "Error using the network";
    public static final String ERROR_DESC_InvalidJson = "Invalid Json response";
    public static final String ERROR_DESC_CouldNotCrop = "Could not crop image";
    public static final String ERROR_DESC_NotEnoughMemory = "Ran out of memory";
    public static final String ERROR_DESC_FailedToLoadOcrFiles = "Failed to load ocrb.traineddata. Possibly missing permissions";

    /*IdErrorDesc*/
    public static final String ERROR_DESC_BarcodeCaptureFailed = "Barcode capture failed";
    public static final String ERROR_DESC_BarcodeCaptureTimedOut = "Barcode capture timed out";
    public static final String ERROR_DESC_BarcodeCaptureNotAuthorized = "Barcode capture is not authorized";

    /*FrmErrorDesc*/
    public static final String ERROR_DESC_LiveFaceCaptureNotAuthorized = "Live face capture is not authorized";
    public static final String ERROR_DESC_CouldNotCreateConnectInstance = "Could not create connect Instance";
    public static final String ERROR_DESC_CouldNotUploadConnectImage = "Could not upload image to connect instance";
    public static final String ERROR_DESC_CouldNotUploadConnectBarcode = "Could not upload barcode to connect instance";
    public static final String ERROR_DESC_CouldNotGetConnectData = "Could not get connect image data";
    public static final String ERROR_DESC_CouldNotProcessFacialMatch = "Could not process facial match";
    public static final String ERROR_DESC_CardWidthNotSet = "Card width not set";
    public static final String ERROR_DESC_CouldNotGetHealthCardData = "Could not get health card data";

    /*DetectIdErrorDesc*/
    public static final String ERROR_DESC_CouldNotClassifyDocument = "Could not classify document";
    public static final String ERROR_DESC_LowResolutionImage = "Low resolution image";

    /*PlErrorDescription*/
    public static final String ERROR_DESC_CAPTURING_FACIAL_JALLELOR = "Failed to capture during JalleLor";
    public static final String ERROR_DESC_NETWORK_FACIAL_JALLELOR = "Failed to connect to JalleLor";
    public static final String ERROR_DESC_USER_CANCELED_FACIAL = "User canceled facial service before it had time to finish";
    public static final String ERROR_DESC_SETUP_FACIAL_JALLELOR = "Failed to set up JalleLor";
    public static final String ERROR_CONNECTING_CREDENTIAL_DESCRIPTION = "Could not connect to endpoint";

    /*AcasErrorDesc*/
    public static final String ERROR_DESC_OzoneInvalidFormat = "Ozone returned invalid format";
    public static final String ERROR_DESC_OzoneNotAuthorized = "Credentials not authorized for Ozone";

    /*ePassport Error Desc*/
    public static final String ERROR_DESC_EChipReadError = "Error reading eChip. Connection lost to passport or incorrect key.";
    public static final String ERROR_DESC_InvalidNfcTag = "Tag Tech list was null. Most likely means unsupported passport/not a passport";
    public static final String ERROR_DESC_InvalidNfcKeyFormatting = "Decryption key formatted incorrectly. Check DOB, DOE, and doc number.";

}
