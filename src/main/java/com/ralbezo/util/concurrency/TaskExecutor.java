package com.ralbezo.util.concurrency;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The application's shared thread pool. Tasks submit further tasks and wait for them (ContactManager)
 * or wait for a reply that another task delivers (RetryingRequest), so the pool grows as needed
 * instead of holding a fixed number of threads; idle threads end after a minute.
 */
public class TaskExecutor {

	private static TaskExecutor instance;

	private final ExecutorService pool = Executors.newCachedThreadPool();

	private TaskExecutor() {
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}

	public <T> Future<T> submit(Callable<T> task) {
		return pool.submit(task);
	}

	public Future<?> submit(Runnable task) {
		return pool.submit(task);
	}
}
