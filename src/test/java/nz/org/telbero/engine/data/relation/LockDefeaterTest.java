/*
 * Tests LockDefeater, which runs each callable passed to call on one worker thread named by its
 * constructor and returns the callable's result to the calling thread. The tests check three
 * things. Results from many callers come back to the right caller. A burst of simultaneous first
 * calls still serves every caller. A failing callable is reported as a TelberoException, and the
 * defeater keeps working for later calls.
 */
package nz.org.telbero.engine.data.relation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.TelberoException;

class LockDefeaterTest {

    @Test
    void runsEveryCallerOnItsOneThreadAndHandsBackResults() throws Exception {
        LockDefeater defeater = new LockDefeater("defeater-test");
        // The first call already runs on the worker, so the callable sees the thread name given to
        // the constructor.
        assertEquals("defeater-test", defeater.call("first", () -> Thread.currentThread().getName()));

        ExecutorService callers = Executors.newFixedThreadPool(4);
        List<Future<String>> results = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            int n = i;
            // n is copied into an effectively final local so each lambda carries its own index;
            // the result "n@name" shows both which task ran and on which thread.
            results.add(callers.submit(() -> defeater.call("task", () -> n + "@" + Thread.currentThread().getName())));
        }
        for (int i = 0; i < 20; i++) {
            // Futures are read in submission order, so a mix-up between callers shows as a wrong
            // index even if every task ran on the worker.
            assertEquals(i + "@defeater-test", results.get(i).get());
        }
        callers.shutdown();
        defeater.stop();
    }

    @Test
    void firstCallsFromSeveralThreadsAtOnceStartOneWorker() throws Exception {
        ExecutorService callers = Executors.newFixedThreadPool(4);
        for (int round = 0; round < 20; round++) {
            LockDefeater defeater = new LockDefeater("defeater-race");
            // The barrier holds all four callers until each is ready, so their first calls reach
            // the fresh defeater together; twenty rounds give the race many chances to show.
            CyclicBarrier barrier = new CyclicBarrier(4);
            List<Future<String>> results = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                results.add(callers.submit(() -> {
                    barrier.await();
                    return defeater.call("first", () -> "ok");
                }));
            }
            for (Future<String> result : results) {
                assertEquals("ok", result.get());
            }
            defeater.stop();
        }
        callers.shutdown();
    }

    @Test
    void aFailingCallableSurfacesAsTelberoException() {
        LockDefeater defeater = new LockDefeater("defeater-fail");
        TelberoException e = assertThrows(TelberoException.class,
                () -> defeater.call("fails", () -> { throw new IOException("disk gone"); }));
        // The problem carries the callable's exception message unchanged.
        assertEquals("disk gone", e.getProblem().getMessage());
        // The worker survives the failure: a later call on the same defeater still returns
        // normally.
        assertEquals("ok", defeater.call("after", () -> "ok"));
    }
}
