/*
 * Checks which mutants Mutator produces: the helper swaps the increment of the first contract of
 * counter for a chosen guarantee, mutates that contract and pretty-prints each mutant's guarantee,
 * and the test compares those texts with the expected changes of operators, operands, constants
 * and connectives.
 */
package at.ac.welrenix.conjunctive.mutationtesting

import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.api.Interfaces._
import at.ac.welrenix.conjunctive.parser.PrettyPrinter

class MutatorTest {
  private def mutants(guarantee: String): List[String] = {
    val db = load(counter.replace("c' = c + 1", guarantee))
    Mutator.mutate(db.contracts_(0)).map(m => PrettyPrinter.prettyPrint(m.design.guarantee))
  }

  @Test def mutantsOfEachOperator(): Unit = {
    // in reverse pre-order
    assertEquals(List("(c' <> (c + 1))", "((c' - 1) = (c + 1))", "((c' + 1) = (c + 1))", "(c' = (c * 1))", "(c' = (c div 1))",
      "(c' = (c - 1))", "(c' = ((c - 1) + 1))", "(c' = ((c + 1) + 1))", "(c' = (c + 0))", "(c' = (c + 2))").reverse, mutants("c' = c + 1"))
    // each comparison becomes each of the others, once
    for (op <- List(">", ">=", "<", "<=")) {
      // Keeps only the mutants that are still a single comparison of c' with c, such as "(c' >=
      // c)", and takes the operator between them.
      val relations = mutants("c' " + op + " c").collect { case m if m.matches("\\(c' \\S+ c\\)") => m.split(" ")(1) }
      assertEquals(Set("<>", "=", ">", ">=", "<", "<=") - op, relations.toSet)
      // Five results that form a five-element set show that no relation is produced twice.
      assertEquals(5, relations.size)
    }
    // connectives are swapped
    assertEquals("((c' = c) and (c' > c))", mutants("c' = c or c' > c").last)
    // the assumption is left as it is; a boolean is negated
    val db = load(counter)
    assertTrue(Mutator.mutate(db.contracts_(1)).forall(_.design.assumption == db.contracts_(1).design.assumption))
    assertEquals(List("(not inc')"), mutants("inc'").filter(_.contains("inc")))
  }
}
