/*
 * Builds threads from the JDK default factory, wrapping each task in PriorityRunnable with the
 * value 3 and naming the thread with the fixed name given to the constructor.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.thread.PriorityRunnable;

/** Thread factory that gives every created thread the same name. */
public final class NamedThreadFactory implements ThreadFactory {

	public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

	public final String threadName;

	public NamedThreadFactory(String threadName) {
		this.threadName = threadName;
	}

	@Override public Thread newThread(Runnable r) {
		Thread thread = defaultFactory.newThread(new PriorityRunnable(r, 3));
		thread.setName(threadName);
		return thread;
	}
}
