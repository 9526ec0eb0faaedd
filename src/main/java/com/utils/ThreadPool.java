package com.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建线程池，固定个数线程。
 */
public class ThreadPool {

	/**
	 * Built with 3 threads at class load, so the thread count given to getInstance(int) is used
	 * only if pool has been set to null or shut down.
	 */
	public static ExecutorService pool = Executors.newFixedThreadPool(3);// 单例模式的线程池

	// 提供获得线程池的方法
	public static ExecutorService getInstance() {
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(3);
		}

		return pool;
	}

	/**
	 * 得到线程池
	 * 
	 * @param threadnum
	 *            线程池中线程的个数
	 * @return 线程池
	 */
	public static ExecutorService getInstance(int threadnum) {
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(threadnum);
		}

		return pool;
	}

	// 调用线程池的shutdown方法，关闭线程池
	public static void shutdown() {
		// The reference is kept after shutdown; getInstance() and getInstance(int) then create a fresh pool.
		if (pool == null) {
			return;
		} else {
			if (!pool.isShutdown()) {
				pool.shutdown();
			}
		}
	}
}
