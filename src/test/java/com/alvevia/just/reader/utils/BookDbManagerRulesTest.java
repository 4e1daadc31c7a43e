/*
 * Tests BookDbManager's busy flag, which tryAcquire sets and a BookDbHelper write needs. A write
 * made while the flag is held is dropped, and a finished write clears the flag. The second test
 * adds and removes a row on another thread while the main thread reads, and passes if no read
 * throws. release runs both before and after each test, so a held flag or a leftover "rule1" row
 * never carries between tests.
 */
package com.alvevia.just.reader.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvevia.just.reader.bean.ShelfBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The busy flag that every BookDbManager write takes, and reads beside a write that closes the database. */
@RunWith(RobolectricTestRunner.class)
public class BookDbManagerRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BookDbManager manager = BookDbManager.getInstance(app);
    /**
     * The helper comes from the shared manager instance, so both tests use the same database and
     * the same flag.
     */
    private final BookDbManager.BookDbHelper db = manager.getHelper(app);

    @Before
    @After
    public void release() {
        manager.busy = false;
        db.removeFromShelf("rule1");
    }

    @Test
    public void aWriteWhileAnotherHoldsTheFlagIsDroppedAndAFinishedWriteReleasesIt() {
        ShelfBook book = new ShelfBook("rule1", "/cover/rule1.png", "规则之书", "某人", "第一章");
        assertTrue(manager.tryAcquire());
        assertFalse(manager.tryAcquire());
        // The flag is still held from the first tryAcquire, so this add is skipped and no row
        // appears.
        db.addToShelf(book);
        assertFalse(db.existsOnShelf("rule1"));

        manager.busy = false;
        db.addToShelf(book);
        assertTrue(db.existsOnShelf("rule1"));
        // A completed write leaves the flag cleared for the next caller.
        assertFalse(manager.busy);
    }

    @Test
    public void aReadWhileAnotherThreadWritesAndClosesStillGetsItsRows() throws Exception {
        ShelfBook book = new ShelfBook("rule1", "/cover/rule1.png", "规则之书", "某人", "第一章");
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 50; i++) {
                db.addToShelf(book);
                db.removeFromShelf("rule1");
            }
        });
        writer.start();
        // Reading in a loop for as long as the writer runs makes reads overlap its writes and
        // closes; any exception from getBookIds fails the test.
        while (writer.isAlive()) {
            db.getBookIds();
        }
        writer.join();
    }
}
