/*
 * Stateless factory for the production Executor. create always returns the one shared INSTANCE,
 * but each get goes through ProducerExecutor.executor and so builds a new cached thread pool.
 */
package com.k.basemanager.Injection.Async.Producer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ProducerExecutor_ExecutorFactory implements Factory<Executor> {
  public static final ProducerExecutor_ExecutorFactory INSTANCE =
      new ProducerExecutor_ExecutorFactory();

  @Override
  public final Executor get() {
    return executor();
  }

  public static ProducerExecutor_ExecutorFactory create() {
    return INSTANCE;
  }

  public static Executor executor() {
    // A null pool throws NullPointerException with this message, because the provides method is
    // not marked as nullable.
    return Preconditions.checkNotNull(ProducerExecutor.executor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
