/*
 * Builds and holds one OkHttpClient configured at construction. Its TLS trust comes either from
 * the given certificates in a BKS key store or from the platform defaults; it uses 60-second
 * timeouts and, when both a user and password are given, HTTP basic credentials. RequestTask
 * relies on getBaseUrl, addAuthHeader, getHttpClient and isUsingBksKeyStore, and send starts a new
 * RequestTask for each request. A failure while setting up trust makes the constructor throw a
 * SyncException.
 */
package com.telmerex.mobile.sdk.sync.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import com.telmerex.mobile.sdk.sync.exception.SyncException;
import com.telmerex.mobile.sdk.sync.callback.SyncCallback;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/** A wrapper around an HTTP client with optional certificate pinning and basic authentication. */
public class SecureHttpClient {

  private OkHttpClient okHttpClient;
  private Certificate[] certificates;
  private String authValue;
  private boolean pinningEnabled = false;
  private String baseUrl;
  private boolean useBksKeyStore;

  public SecureHttpClient(
      final String url,
      final String user,
      final String password,
      final boolean useBksKeyStore,
      final Certificate[] certificates)
      throws SyncException {
    this.baseUrl = url;
    this.useBksKeyStore = useBksKeyStore;
    if (certificates != null) {
      // The array is cloned so later changes by the caller do not alter the trust store; null
      // becomes an empty array.
      this.certificates = certificates.clone();
    } else {
      this.certificates = new Certificate[0];
    }

    // Credentials are used only when both user and password are non-null and non-empty; otherwise
    // no Authorization header is ever sent.
    if ((user != null) && (!"".equals(user)) && password != null && !"".equals(password)) {
      pinningEnabled = true;
      authValue = Credentials.basic(user, password);
    }

    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /* Trust either the given certificates (in a BKS key store) or the OS defaults. */
    configureTrust(clientBuilder);

    /* Set timeout to 60 seconds. */
    clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
    clientBuilder.readTimeout(60, TimeUnit.SECONDS);
    clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

    if (pinningEnabled) {
      configurePinning(clientBuilder);
    }

    okHttpClient = clientBuilder.build();
  }

  private void configureTrust(final OkHttpClient.Builder clientBuilder) throws SyncException {
    try {
      TlsSocketFactory sslContext;
      TrustManagerFactory trustManagerFactory;
      if (useBksKeyStore) {
        KeyStore trustStore;
        trustStore = KeyStore.getInstance("BKS");
        // Loading with null initialises an empty key store, which must happen before entries can
        // be added.
        trustStore.load(null);

        if (certificates != null) {
          for (Certificate certificate : certificates) {
            try {
              // Each certificate is stored under its subject name as the alias.
              trustStore.setCertificateEntry(
                  ((X509Certificate) certificate).getSubjectDN().getName(), certificate);
            } catch (Exception e) {

            }
          }
        }

        /* create a TrustManager that trusts the CAs in our KeyStore */

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        trustManagerFactory.init(trustStore);

        /* Create a SSLSocketFactory that uses our TrustManager */

        sslContext = new TlsSocketFactory(null, trustManagerFactory.getTrustManagers(), null);
      } else {
        sslContext = new TlsSocketFactory();
        trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trusted CAs.
        trustManagerFactory.init((KeyStore) null);
      }

      // OkHttp needs the trust manager alongside the socket factory, and the first one from the
      // factory is used.
      clientBuilder.sslSocketFactory(sslContext, (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
    } catch (Exception e) {
      throw ApiUtils.fromThrowable(e);
    }
  }

  public Request addAuthHeader(final Request request) {
    // When credentials are configured, they are sent up front on every request rather than after a
    // challenge.
    return (pinningEnabled)
        ? request.newBuilder().header("Authorization", authValue).build()
        : request;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void configurePinning(final OkHttpClient.Builder builder) {
    if (pinningEnabled) {
      /*
       * When the server challenges a request, retry it once with the Authorization header.
       */
      builder.authenticator(
          new Authenticator() {

            @Override
            public Request authenticate(final Route route, final Response response) throws IOException {

              // Because addAuthHeader already attaches the header, a challenged request usually
              // carries it already; returning null then makes OkHttp hand back the 401 response
              // instead of retrying.
              if (authValue.equals(response.request().header("Authorization"))) {

                /* No authorization is possible, or already failed. */

                return null;
              }

              /* Retry with authorization. */

              return response.request().newBuilder().header("Authorization", authValue).build();
            }
          });
    }
  }

  public OkHttpClient getHttpClient() {
    return okHttpClient;
  }

  public boolean isUsingBksKeyStore() {
    return useBksKeyStore;
  }

  public void send(
      final String operation, final JSONObject content, final SyncCallback callback) {
    // A new task is needed for each call because an AsyncTask instance can be executed only once;
    // the wrapper forwards the Result unchanged.
    new RequestTask(
            this,
            new SyncCallback() {
              @Override
              public void onResponse(final Result<JSONObject> result) {
                callback.onResponse(result);
              }
            })
        .execute(operation, content);
  }
}
