/*
 * Builds a ReservationManager by reading a MobileSdkDatabase and a KcsBaseClient from their
 * providers and passing both to the module's provideReservationsManager method. The reads happen
 * only inside get(), and each call repeats them and the module call without caching anything.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager;
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.MobileSdkDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkModule_ProvideReservationsManagerFactory implements Factory<ReservationManager> {
  private final AllatroSdkModule module;

  private final Provider<MobileSdkDatabase> mobileSdkDatabaseProvider;

  private final Provider<KcsBaseClient> kcsBaseClientProvider;

  public AllatroSdkModule_ProvideReservationsManagerFactory(AllatroSdkModule module,
      Provider<MobileSdkDatabase> mobileSdkDatabaseProvider,
      Provider<KcsBaseClient> kcsBaseClientProvider) {
    this.module = module;
    this.mobileSdkDatabaseProvider = mobileSdkDatabaseProvider;
    this.kcsBaseClientProvider = kcsBaseClientProvider;
  }

  @Override
  public ReservationManager get() {
    // The database provider is read before the base client. A throw from either skips the module,
    // and a null ReservationManager raises NullPointerException with the stated message.
    return Preconditions.checkNotNull(module.provideReservationsManager(mobileSdkDatabaseProvider.get(), kcsBaseClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReservationManager> create(AllatroSdkModule module,
      Provider<MobileSdkDatabase> mobileSdkDatabaseProvider,
      Provider<KcsBaseClient> kcsBaseClientProvider) {
    return new AllatroSdkModule_ProvideReservationsManagerFactory(module, mobileSdkDatabaseProvider, kcsBaseClientProvider);
  }
}
