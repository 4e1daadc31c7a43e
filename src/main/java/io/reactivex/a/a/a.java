/*
 * Hooks that let installed functions replace Schedulers. a(Scheduler) passes its argument through
 * function b when one is set, and a(Callable) uses a_3 when set, otherwise calling the callable
 * directly. Inputs and resulting schedulers are null-checked, and failures from the functions or
 * callables are rethrown through Exceptions.propagate.
 */
package io.reactivex.a.a;

import io.reactivex.Scheduler;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public final class a {
    private static volatile Function<Callable<Scheduler>, Scheduler> a_3;
    private static volatile Function<Scheduler, Scheduler> b;

    static Scheduler a(Function<Callable<Scheduler>, Scheduler> function, Callable<Scheduler> callable) {
        // Raw casts let the generic helper below apply the function.
        Scheduler scheduler = (Scheduler) a((Function) function, (Object) callable);
        if (scheduler != null) {
            return scheduler;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    public static Scheduler a(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function function = b;
        if (function == null) {
            return scheduler;
        }
        return (Scheduler) a(function, scheduler);
    }

    public static Scheduler a(Callable<Scheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Callable<Scheduler>, Scheduler> function = a_3;
        if (function == null) {
            return b(callable);
        }
        return a(function, callable);
    }

    /**
     * Exceptions.propagate rethrows runtime exceptions and errors as they are and wraps checked
     * exceptions in a RuntimeException.
     */
    static <T, R> R a(Function<T, R> function, T input) {
        try {
            return function.apply(input);
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
    }

    static Scheduler b(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            // This exception is thrown inside the try, so it also passes through propagate, which
            // rethrows it unchanged.
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
    }
}
