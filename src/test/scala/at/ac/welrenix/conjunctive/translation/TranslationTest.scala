/*
 * Tests how Translator writes expressions as SMT-LIB text, where a name read at step k becomes
 * name_k and its primed form name_(k+1). It also tests how ControllableFinder and
 * restrictionFinder decide whether a guarantee sets an output, and under which guards.
 */
package at.ac.welrenix.conjunctive.translation

import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.parser._

class TranslationTest {
  private def g(text: String): Expression = Parser.parseStringAsGuarantee(text).get.t
  private val table = new SymbolTable(Map("x" -> (Int, Input), "y" -> (Int, Output), "b" -> (Bool, Output)), Set())
  /**
   * Collapses runs of whitespace and drops the spaces inside parentheses, so "( = y_3  1 )"
   * compares as "(= y_3 1)".
   */
  private def squeeze(s: String) = s.replaceAll("\\s+", " ").replaceAll("\\( ", "(").replaceAll(" \\)", ")").trim

  @Test def smtTextOfPrimedAndUnprimedNames(): Unit = {
    val t = new Translator
    assertEquals("(= y_3 (+ y_2 1))", squeeze(t.instantiateSmtString(g("y' = y + 1"), 2)))
    assertEquals("(and (=> b_0 a_0) (=> a_0 b_0))", squeeze(t.instantiateSmtString(g("a <=> b"), 0)))
    assertEquals("(not (= x_1 (- 3)))", squeeze(t.instantiateSmtString(g("x' <> -3"), 0)))
    // The WithTime form renames the unprimed y to y_t_2; the TimeStep form on the next line
    // instead renames the primed y' to it.
    assertEquals("(=> y_t_2 y_3)", squeeze(t.instantiateSmtStringWithTime(g("y => y'"), 2)))
    assertEquals("(=> y_2 y_t_2)", squeeze(t.instantiateSmtStringTimeStep(g("y => y'"), 2)))
    assertEquals("(=> (and x_4 true) (or y_5 false))", squeeze(t.instantiateSmtString(Design(Assumption(g("x and true")), Guarantee(g("y' or false"))), 4)))
    val decls = t.instantiateVarDeclSmtString(3, table)
    assertTrue(decls.contains("(declare-fun x_3 () Int) (assert (<= x_3 5000000))"))
    assertTrue(decls.contains("(declare-fun b_3 () Bool)(declare-fun bStrangeConstruct_3 () Bool) (assert(= b_3 bStrangeConstruct_3))"))
    // The input x is tied at steps 2 and 3 to copies numbered from 10000 on, while the outputs are
    // tied only at step 2.
    assertEquals("(and (= x_2 x_10000) (= x_3 x_10001) (= y_2 y_10000) (= b_2 b_10000))", squeeze(t.newTestPurposeAssertion(2, table)))
    val interface = Parser.parseString("req r input x : int output y : int internal end y = 0 {r} assume x' > 0 guarantee y' = x' {r} assume true guarantee true").get
    assertEquals("(declare-fun x##UNPRIMED## () Int) (declare-fun y##UNPRIMED## () Int) (assert (= y##UNPRIMED## 0)) " +
      "(assert (and (=> (> x##PRIMED## 0) (= y##PRIMED## x##PRIMED##)) (=> true true)))", squeeze(t.translate(interface)))
  }

  @Test def controllablesAndTheirRestrictions(): Unit = {
    assertTrue(ControllableFinder.findCtr(g("x' = 1 and (y' = 2)"), "y"))
    // A primed y that appears only in the antecedent of an implication does not count as setting
    // y.
    assertFalse(ControllableFinder.findCtr(g("y' => x = 1"), "y"))
    assertFalse(ControllableFinder.findCtr(g("y = 1"), "y"))
    assertTrue(ControllableFinder.findCtr(g("a <=> y' = 1"), "y"))
    val guarded = g("(a => y' = 1) and (b => y' = 2) and x' = 0")
    assertTrue(restrictionFinder.containsImplication(guarded, "y"))
    assertFalse(restrictionFinder.containsImplication(guarded, "x"))
    // The guards of the implications that assign y are joined by or; a variable that is set
    // without any guard gets true.
    assertEquals(OrExpression(id("a"), id("b")), restrictionFinder.getImplicationRestrictionWrapper(guarded, "y"))
    assertEquals(BooleanConstant(true), restrictionFinder.getImplicationRestrictionWrapper(guarded, "x"))
    assertEquals(AndExpression(id("a"), id("b")), restrictionFinder.getImplicationRestriction(g("a => (b => y' = 1)"), "y"))
  }

  private def id(name: String) = IdentifierExpression(name, false)
}
