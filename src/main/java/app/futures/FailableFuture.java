/*
 * AbstractResolvableFuture subclass that overrides its Throwable-taking method t.
 */
package app.futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

public final class FailableFuture<V> extends AbstractResolvableFuture<V> {
  @Override
  public final boolean t(Throwable error) {
    throw null;
  }
}
