package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.thread.PriorityRunnable;

/** Thread factory that gives threads a name prefix and appends the increment for each created thread. */
public final class NumberedThreadFactory implements ThreadFactory {

	public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

	public final AtomicInteger counter = new AtomicInteger();

	public final String threadName;

	public NumberedThreadFactory() {
		this.threadName = "GAC_Transform";
	}

	@Override public Thread newThread(Runnable r) {
		Thread thread = defaultFactory.newThread(new PriorityRunnable(r, 3));
		// Numbers are taken atomically from 0, so concurrent calls get distinct names:
		// GAC_Transform[0], then GAC_Transform[1]. After Integer.MAX_VALUE they wrap to negative.
		int num = counter.getAndIncrement();
		thread.setName(threadName + "[" + num + "]");
		return thread;
	}
}
