package com.alvevia.just.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.BookDbManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/** Shared set-up of the shelf and book-page tests. */
public final class ShelfBookTestSupport {

    private ShelfBookTestSupport() {
    }

    /** The local book server, with the app pointed at it. */
    public static BookServer startServer() throws Exception {
        BookServer server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a second, while background work ends. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As at a fresh start: no book on the shelf or in the cache, the database free for writes,
     * ButterKnife's static click debouncer enabled, toasts shown on the application, the shelf
     * ordered by reading time. Earlier test classes in the same JVM leave all of these behind.
     */
    public static void freshShelf() throws Exception {
        settle();
        Field busy = BookDbManager.class.getDeclaredField("busy");
        busy.setAccessible(true);
        busy.set(BookDbManager.getInstance(RuntimeEnvironment.getApplication()), false);
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        DialogUIUtils.setContext(RuntimeEnvironment.getApplication());
        new File(BookCache.BOOKS_DIR).mkdirs();
        for (String id : BookCache.getInstance().getBookNames()) {
            BookCache.getInstance().removeBook(id);
        }
        BookCache.getInstance().removeBook("b001");
        BookCache.getInstance().removeBook("b002");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShelfOrderType(0);
    }
}
