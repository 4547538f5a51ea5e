/*
 * Lists the certificate-checking modes for TLS, and Gson maps each constant to and from the
 * lowercase string in its SerializedName.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum TlsMode {
	@SerializedName("dont_verify_certificate")
	DONT_VERIFY_CERTIFICATE,
	@SerializedName("no_certificates")
	NO_CERTIFICATES,
	@SerializedName("verify_certificate")
	VERIFY_CERTIFICATE,
	@SerializedName("verify_certificate_with_crl")
	VERIFY_CERTIFICATE_WITH_CRL,
}
