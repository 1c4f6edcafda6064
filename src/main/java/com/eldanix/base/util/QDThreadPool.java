/*
 * A process-wide holder of four executors (cached, fixed, scheduled and single-thread), each
 * created by its add method on first use. The fixed and scheduled pools size themselves to the CPU
 * count when created. The delayed and periodic add methods share the one scheduled pool, with all
 * delays in seconds. shutdownAll stops every pool with shutdownNow, and reset does the same and
 * also clears the fields, so the next add call builds a fresh pool.
 */
package com.eldanix.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class QDThreadPool {
	public static QDThreadPool instance = new QDThreadPool();

	public static QDThreadPool getInstance() {
		return instance;
	}

	public ExecutorService cachedThreadPool;
	public ExecutorService fixedThreadPool;
	public ScheduledExecutorService scheduledThreadPool;
	public ExecutorService singleThreadExecutor;

	/**
	 * 缓存线程池
	 * 
	 * @param runnable
	 */
	public void addCachedThread(Runnable runnable) {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		cachedThreadPool.execute(runnable);
	}

	/**
	 * 延迟队列
	 * 
	 * @param runnable
	 * @param delayTime
	 *            延迟秒数
	 */
	public void addDelayedThread(Runnable runnable, long delayTime) {
		if (scheduledThreadPool == null) {
			scheduledThreadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
		}
		scheduledThreadPool.schedule(runnable, delayTime, TimeUnit.SECONDS);
	}

	/**
	 * 固定数量的线程池，线程数为cpu核心数
	 * 
	 * @param runnable
	 */
	public void addFixedThread(Runnable runnable) {
		if (fixedThreadPool == null) {
			fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		}
		fixedThreadPool.execute(runnable);
	}

	/**
	 * 计划循环延迟 首次延迟initialDelay秒执行，以后每delay秒执行一次
	 * 
	 * @param runnable
	 * @param initialDelay
	 * @param delay
	 */
	public void addScheduleThread(Runnable runnable, long initialDelay, long delay) {
		if (scheduledThreadPool == null) {
			scheduledThreadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
		}
		// At a fixed rate each start is counted from the previous start, not from its end, and
		// runs never overlap; if a run throws, later runs are cancelled.
		scheduledThreadPool.scheduleAtFixedRate(runnable, initialDelay, delay, TimeUnit.SECONDS);
	}

	/**
	 * 重用唯一的单一线程池
	 * 
	 * @param runnable
	 */
	public void addSingleThread(Runnable runnable) {
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		singleThreadExecutor.execute(runnable);
	}

	public void reset() {
		// Clearing the fields is what lets the pools be used again: after shutdownAll alone they
		// still hold stopped executors, and execute on them throws RejectedExecutionException.
		this.shutdownAll();
		cachedThreadPool = null;
		fixedThreadPool = null;
		scheduledThreadPool = null;
		singleThreadExecutor = null;
	}

	public void shutdownAll() {
		this.shutdownCachThread();
		this.shutdownFiexedThread();
		this.shutdownScheduleThread();
		this.shutdownSingleThread();
	}

	public void shutdownCachThread() {
		if (cachedThreadPool != null) {
			if (!cachedThreadPool.isShutdown()) {
				// shutdownNow interrupts running tasks and drops queued ones rather than waiting
				// for them.
				cachedThreadPool.shutdownNow();
			}
		}
	}

	public void shutdownFiexedThread() {
		if (fixedThreadPool != null) {
			if (!fixedThreadPool.isShutdown()) {
				fixedThreadPool.shutdownNow();
			}
		}
	}

	public void shutdownScheduleThread() {
		if (scheduledThreadPool != null) {
			if (!scheduledThreadPool.isShutdown()) {
				scheduledThreadPool.shutdownNow();
			}
		}
	}

	public void shutdownSingleThread() {
		if (singleThreadExecutor != null) {
			if (!singleThreadExecutor.isShutdown()) {
				singleThreadExecutor.shutdownNow();
			}
		}
	}

}
