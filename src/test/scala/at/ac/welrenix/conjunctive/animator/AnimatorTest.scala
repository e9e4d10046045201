/*
 * Drives Animator step by step over variants of the shared counter interface. Inputs and outputs
 * are provided and retracted per step, and the textual and expression answers of the solver are
 * compared. Values are (step, variable, value) triples, with step 0 holding the initial output and
 * each later input deciding that step's output.
 */
package at.ac.welrenix.conjunctive.animator

import java.io.File
import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.api.Interfaces._
import at.ac.welrenix.conjunctive.translation._

class AnimatorTest {
  @Test def stepsAreCheckedAndRetracted(): Unit = {
    // With c' = c - 2, inc' true takes c from 0 to -2 in one step.
    val db = load(counter.replace("c' = c + 1", "c' = c - 2"))
    val a = new Animator(db.currentInterface)
    assertEquals("c = 0\n", a.getOutputString(0, false, false))
    // provideOutput returns whether the values fit the contracts given the history so far.
    assertTrue(a.provideOutput(List((0, "c", "0")), 0))
    a.provideInput(List((1, "inc", "true")), 1)
    // the output is determined, and negative numbers read as the solver writes them
    assertEquals("c = (- 2)\n", a.getOutputString(1, false, false))
    assertEquals(Map("inc" -> "true", "c" -> "(- 2)"), a.getOutputVector(1))
    assertEquals(AndExpression(EqualsExpression(IdentifierExpression("c", true), ConstantIntegerExpression(-2)),
      EqualsExpression(IdentifierExpression("c", false), ConstantIntegerExpression(0))), a.getOutputConstraint(1))
    // 5 contradicts the determined -2, so it is refused, and the refused value must be retracted
    // before the right one is given.
    assertFalse(a.provideOutput(List((1, "c", "5")), 1))
    a.retractOutput(1)
    assertTrue(a.provideOutput(List((1, "c", "(- 2)")), 1))

    // another input for the same step
    a.retractInput(1); a.retractOutput(1)
    a.provideInput(List((1, "inc", "false")), 1)
    assertEquals("c = 0\n", a.getOutputString(1, false, false))
    assertEquals(AndExpression(EqualsExpression(IdentifierExpression("c", true), ConstantIntegerExpression(0)),
      EqualsExpression(IdentifierExpression("c", false), ConstantIntegerExpression(0))), a.getOutputConstraint(1))

    // no output fits a history that breaks the contracts, and the next step is not bound by it
    a.retractOutput(0); a.provideOutput(List((0, "c", "5")), 0)
    assertEquals("false", a.getOutputString(1, false, false))
    a.retractOutput(0); a.provideOutput(List((0, "c", "0")), 0)
    assertEquals("c = 0\n", a.getOutputString(1, false, false))

    // The animator writes and DB reads the same format, and only the provided input comes back.
    val vector = File.createTempFile("vector", ".bin")
    a.writeInputVectorToFile(vector)
    db.readInputVectorFromFile(vector)
    assertEquals(List((1, "inc", "false")), db.inputVector_)
    // Negative values in the solver's "(- n)" form pass the int check, while non-numeric text
    // throws NumberFormatException.
    a.typeCheckVector(List((1, "c", "(- 3)"), (1, "inc", "true")))
    try { a.typeCheckValue((1, "c", "three")); fail() } catch { case e: NumberFormatException => }
  }

  @Test def anOpenOutputGivesItsConstraint(): Unit = {
    // c' > c leaves the next value of c open.
    val db = load(counter.replace("c' = c + 1", "c' > c"))
    val a = new Animator(db.currentInterface)
    a.provideOutput(List((0, "c", "0")), 0)
    a.provideInput(List((1, "inc", "true")), 1)
    // more than one output fits: the constraint on c_1 is shown
    assertTrue(a.getOutputString(1, false, false).contains("c_1"))
    // Passing true as the first flag prints one concrete value instead of the constraint.
    assertTrue(a.getOutputString(1, true, false).startsWith("c = "))
    assertEquals(AndExpression(GreaterExpression(IdentifierExpression("c", true), ConstantIntegerExpression(0)),
      EqualsExpression(IdentifierExpression("c", false), ConstantIntegerExpression(0))), a.getOutputConstraint(1))
  }
}
