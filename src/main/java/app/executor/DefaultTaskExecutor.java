/*
 * Runs background work on a caller-supplied Executor: the constructor wraps it in one
 * ExecutorDispatcher and builds one scope from it, and the getters return these fixed instances
 * plus a main-thread executor.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlinx.coroutines.d_2;
import kotlinx.coroutines.x_2;

import app.runtime.ExecutorDispatcher;

public final class DefaultTaskExecutor implements TaskExecutor {
  public final x_2 scope;
  public final ExecutorDispatcher dispatcher;

  public final MainThreadExecutor mainExecutor = new MainThreadExecutor(this);
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  public DefaultTaskExecutor(Executor executor) {
    ExecutorDispatcher dispatcher = new ExecutorDispatcher(executor);
    this.dispatcher = dispatcher;
    // Keeping this scope means getBackgroundScope overrides the interface default, which builds a
    // new scope on every call.
    this.scope = d_2.d(dispatcher);
  }

  @Override
  public final x_2 getBackgroundScope() {
    return this.scope;
  }

  @Override
  public final MainThreadExecutor getMainExecutor() {
    return this.mainExecutor;
  }

  @Override
  public final ExecutorDispatcher getDispatcher() {
    return this.dispatcher;
  }
}
