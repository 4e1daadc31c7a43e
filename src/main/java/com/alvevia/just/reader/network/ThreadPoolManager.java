/*
 * Lazily creates one process-wide ThreadPoolExecutor and runs submitted tasks on it. execute is
 * synchronized, so only one instance is ever built.
 */
package com.alvevia.just.reader.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static int poolSize;
    BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor;
    private static ThreadPoolManager instance;

    private ThreadPoolManager(){
        int cpuNum = Runtime.getRuntime().availableProcessors();
        poolSize = cpuNum * 2;
        // The queue is an unbounded LinkedBlockingQueue, so the pool never grows past cpuNum core
        // threads and extra tasks wait in the queue. With 4 CPUs, 4 threads run and the rest
        // queue, so poolSize is never reached.
        executor = new ThreadPoolExecutor(cpuNum, poolSize, 10, TimeUnit.SECONDS, taskQueue);
    }


    public static synchronized void execute(Runnable runnable){
        if (instance == null){
            instance = new ThreadPoolManager();
        }
        instance.executor.execute(runnable);
    }
}
