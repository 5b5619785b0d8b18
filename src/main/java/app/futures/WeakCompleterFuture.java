/*
 * Gives the ListeningFuture interface by delegating to an inner resolvable future. Listeners, get,
 * isDone and toString all pass straight through. cancel also clears fields on the completer if it
 * is still reachable. The inner future's description reads the completer lazily, so it reflects
 * whether the completer has been collected.
 */
package app.futures;

import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.concurrent.futures.a_2;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.concurrent.ListeningFuture;

/**
 * Future that holds its completer only through a {@link WeakReference}, so the completer
 * can be garbage collected while the future is still referenced.
 */
public final class WeakCompleterFuture<T> implements ListeningFuture<T> {
  public final CompleterTagFuture future = new CompleterTagFuture();

  public final WeakReference<a_2<T>> completerRef;

  public WeakCompleterFuture(a_2<T> completer) {
    completerRef = new WeakReference<>(completer);
  }

  private final class CompleterTagFuture extends AbstractResolvableFuture<T> {
    @Override
    public String n() {
      // The weak reference is read on each call; after collection, a fixed message replaces the
      // tag.
      a_2<T> completer = completerRef.get();
      if (completer == null) {
        return "Completer object has been garbage collected, future will fail soon";
      }
      return "tag=[" + completer.a + "]";
    }
  }

  @Override public void addListener(Runnable runnable, Executor executor) {
    future.b(runnable, executor);
  }

  @Override public boolean cancel(boolean mayInterruptIfRunning) {
    // The completer is fetched before cancelling, so the local strong reference keeps it alive
    // through the cleanup below.
    a_2<T> completer = completerRef.get();
    boolean cancelled = future.cancel(mayInterruptIfRunning);
    // Cleanup runs only when this call actually cancelled and the completer has not been
    // collected.
    if (cancelled && completer != null) {
      completer.a = null;
      completer.b = null;
      completer.c.q(null);
    }
    return cancelled;
  }

  @Override public boolean isCancelled() {
    // Cancellation is detected from the runtime type of the inner future's state field.
    return future.a instanceof AbstractResolvableFuture.b_2;
  }

  @Override public boolean isDone() {
    return future.isDone();
  }

  @Override public T get() throws InterruptedException, ExecutionException {
    return future.get();
  }

  @Override public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return future.get(timeout, unit);
  }

  @Override public String toString() {
    return future.toString();
  }
}
