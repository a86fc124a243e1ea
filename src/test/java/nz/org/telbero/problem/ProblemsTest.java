/*
 * Checks how problems are made, combined and carried. A problem factory names its codes after the
 * methods called. ResultOrProblems carries warnings beside a value, while errors make it fail.
 * Problems.caught and ProblemException.catching turn exceptions back into problems.
 */
package nz.org.telbero.problem;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.resource.ResourceProblems;

class ProblemsTest {

    @Test
    void aFactoryGivesProblemsNamedByTheMethodCalled() {
        // The factory method's name becomes the code and its argument becomes the problem's
        // argument; toString writes "code(arguments)".
        Problem problem = ResourceProblems.get().readAccessDenied(URI.create("file:/p/a.ini"));
        assertEquals("readAccessDenied", problem.getCode().name());
        assertEquals(List.of(URI.create("file:/p/a.ini")), problem.getArguments());
        assertTrue(problem.isError());
        assertEquals("readAccessDenied(file:/p/a.ini)", problem.toString());
    }

    @Test
    void warningsTravelWithAValueAndErrorsFail() {
        Problem warning = Problem.warning("careful with %s", "x");
        ResultOrProblems<String> result = ResultOrProblems.of("value", List.of(warning));
        List<Problem> drained = new ArrayList<>();
        // drainWarnings hands each warning to the consumer and returns a result without them; the
        // original result still gives its value, as map shows next.
        ResultOrProblems<String> clean = result.drainWarnings(drained::add);
        assertEquals(List.of(warning), drained);
        assertFalse(clean.hasProblems());
        assertEquals("VALUE", result.map(String::toUpperCase).get());

        Problem error = Problem.error("broken");
        // flatMap keeps the earlier warning and adds the new error, in that order.
        ResultOrProblems<String> failed = result.flatMap(v -> ResultOrProblems.failed(error));
        assertEquals(List.of(warning, error), failed.getProblems());
        // Once failed, flatMap does not produce a value.
        assertFalse(failed.flatMap(v -> ResultOrProblems.of(1)).isPresent());
        assertThrows(TelberoException.class, failed::get);
        ProblemException thrown = assertThrows(ProblemException.class,
                () -> failed.getOrThrow(problems -> Problems.foundWith("thing", problems)));
        assertEquals("Problems found with thing" + System.lineSeparator() + "  careful with x"
                + System.lineSeparator() + "  broken", thrown.getProblem().toString());
        assertTrue(Problem.hasErrors(failed.getProblems()));
    }

    @Test
    void caughtKeepsTheProblemAnExceptionCarries() {
        Problem carried = Problem.error("inner");
        // An exception that already carries a problem gives back that same problem instance.
        assertSame(carried, Problems.caught(new TelberoException(carried)));
        assertEquals(List.of(carried), ProblemException.catching(() -> {
            throw new ProblemException(carried);
        }).getProblems());
        // Any other exception becomes a problem whose message is the exception's message.
        assertEquals("boom", Problems.caught(new IllegalStateException("boom")).getMessage());
    }
}
