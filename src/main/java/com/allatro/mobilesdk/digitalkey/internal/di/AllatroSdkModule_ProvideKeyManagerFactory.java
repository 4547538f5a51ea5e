/*
 * Builds a KeyManager from a MobileSdkDatabase, a Keystore, a KcsBaseClient and an
 * AppInstallPersister, reading one provider for each and passing the values to the module's
 * provideKeyManager method. The four providers are captured at construction and read only when
 * get() runs, so creating this factory reads none of them. Each get() repeats all four reads and
 * the module call, and the returned KeyManager is checked for null before it leaves.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager;
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore;
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.MobileSdkDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkModule_ProvideKeyManagerFactory implements Factory<KeyManager> {
  private final AllatroSdkModule module;

  private final Provider<MobileSdkDatabase> mobileSdkDatabaseProvider;

  private final Provider<Keystore> keyStoreProvider;

  private final Provider<KcsBaseClient> kcsBaseClientProvider;

  private final Provider<AppInstallPersister> appInstallPersisterProvider;

  public AllatroSdkModule_ProvideKeyManagerFactory(AllatroSdkModule module,
      Provider<MobileSdkDatabase> mobileSdkDatabaseProvider,
      Provider<Keystore> keyStoreProvider, Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider) {
    this.module = module;
    this.mobileSdkDatabaseProvider = mobileSdkDatabaseProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.kcsBaseClientProvider = kcsBaseClientProvider;
    this.appInstallPersisterProvider = appInstallPersisterProvider;
  }

  @Override
  public KeyManager get() {
    // Reads run in this order: database, keystore, base client, install persister. If the database
    // provider throws, the keystore is never read and the module is not called. A null KeyManager
    // raises NullPointerException with the stated message.
    return Preconditions.checkNotNull(module.provideKeyManager(mobileSdkDatabaseProvider.get(), keyStoreProvider.get(), kcsBaseClientProvider.get(), appInstallPersisterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyManager> create(AllatroSdkModule module,
      Provider<MobileSdkDatabase> mobileSdkDatabaseProvider,
      Provider<Keystore> keyStoreProvider, Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider) {
    return new AllatroSdkModule_ProvideKeyManagerFactory(module, mobileSdkDatabaseProvider, keyStoreProvider, kcsBaseClientProvider, appInstallPersisterProvider);
  }
}
