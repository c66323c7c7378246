/*
 * Shared background thread pool plus a main-thread Handler for posting work back to the UI thread.
 */
package app.thread;

import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 多线程工具类
 */
public class ThreadUtils {

    /**
     * 核心线程数
     */
    public static int corePoolSize = 1;

    /**
     * 创建的线程池的最大线程个数(当阻塞队列BlockingQueue<Runnable>满时，就会去创建并运行线程)
     */
    public static int maxPoolSize = 100;

    /**
     * 非核心线程存活时间
     */
    public static int keepAliveSeconds = 10000;

    /**
     * 阻塞队列,存储线程任务:如果运行的线程数等于或大于 corePoolSize，则 Executor 始终首选将请求加入队列，而不添加新的线程。
     */
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(10);

    /**
     * 给创建的线程取名字
     */
    public static ThreadFactory threadFactory = new ThreadFactory() {

        // Starts at 0, so threads are numbered 0, 1, 2 and so on in creation order.
        public final java.util.concurrent.atomic.AtomicInteger threadCount = new java.util.concurrent.atomic.AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + threadCount.getAndIncrement());
        }
    };

    /**
     * 线程池
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize,
            maxPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory);

    public static android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * 添加多线程任务
     */
    public static void execute(Runnable command) {
        // With one core thread and a queue of 10, a second task waits in the queue. Extra threads
        // start only once 10 tasks are queued, up to 100. A task arriving with 100 threads running
        // and 10 queued is rejected with RejectedExecutionException under the default policy.
        executor.execute(command);
    }

    /**
     * 在主线程中执行任务
     */
    public static void runOnUiThread(Runnable command) {
        // Always posts, even when called on the main thread, so the task runs on a later loop pass
        // rather than inline.
        mainHandler.post(command);
    }
}
