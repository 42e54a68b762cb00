/*
 * Runs background work on one static ThreadPoolExecutor, separate from NetworkThreadPool's, built
 * at class load and reached only through execute.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerThreadPool {

	private static int coreSize = 4;
	private static int maxSize = 300;
	/**
	 * Counted in seconds; only threads above the four core ones time out.
	 */
	private static int keepAliveSeconds = 10000;
	/**
	 * Four core threads take work first, then 10 tasks queue; the 15th concurrent task adds a
	 * fifth thread, and past 300 threads with a full queue execute throws
	 * RejectedExecutionException.
	 */
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger();
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "myThreadPool thread:"+ threadCount.getAndIncrement());
		}
	};
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor
			(coreSize,
			 maxSize,
			 keepAliveSeconds,
			 TimeUnit.SECONDS,
			 workQueue,
			 threadFactory);
	private WorkerThreadPool() {
		
	}
	
	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
