/*
 * Supplies a dispatcher and a main-thread executor; by default the background scope is rebuilt
 * from the dispatcher on each call.
 */
package app.executor;

import kotlinx.coroutines.d_2;
import kotlinx.coroutines.x_2;

import app.runtime.ExecutorDispatcher;

public interface TaskExecutor {

  ExecutorDispatcher getDispatcher();

  MainThreadExecutor getMainExecutor();

  public default x_2 getBackgroundScope() {
    return d_2.d(getDispatcher());
  }


  public default void execute2(Runnable runnable) {
    getDispatcher().execute(runnable);
  }

}
