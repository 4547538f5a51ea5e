/*
 * Calls provideKcsTicketAllatroClient with the Context its provider yields on each get(). A call
 * returns a new result unless the module or a surrounding scope reuses one.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Context-based AllatroClient, which feeds the ticket-client slot of the KCS ticket factory.
 */
public final class AllatroSdkBuilderModule_ProvideKcsTicketAllatroClientFactory implements Factory<AllatroClient> {
  private final AllatroSdkBuilderModule module;

  /**
   * The Context is read on every get() and never in the constructor. The provider therefore only
   * has to supply a usable Context by the time get() runs.
   */
  private final Provider<Context> contextProvider;

  public AllatroSdkBuilderModule_ProvideKcsTicketAllatroClientFactory(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AllatroClient get() {
    // Delegates to provideKcsTicketAllatroClient and rejects null.
    return Preconditions.checkNotNull(module.provideKcsTicketAllatroClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllatroClient> create(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkBuilderModule_ProvideKcsTicketAllatroClientFactory(module, contextProvider);
  }
}
