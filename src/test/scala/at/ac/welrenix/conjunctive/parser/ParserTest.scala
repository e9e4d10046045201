/*
 * Tests how the parser groups operators, which expressions the type checker rejects, the
 * simplifier's rewrite rules, and how Substitute replaces names by the values of a test run. The
 * tests parse guarantee text through g and check it against table, which declares x as an Int
 * input, y as an Int output, b as a Bool output, t as a Double internal variable and r1 as the
 * only requirement.
 */
package at.ac.welrenix.conjunctive.parser

import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.translation._

class ParserTest {
  /**
   * The get throws on unparsable text, so a bad input fails the test instead of yielding a value;
   * t unwraps the expression from its Guarantee.
   */
  private def g(text: String): Expression = Parser.parseStringAsGuarantee(text).get.t
  private def id(name: String, primed: Boolean = false) = IdentifierExpression(name, primed)
  private def n(i: Int) = ConstantIntegerExpression(i)
  private val table = new SymbolTable(Map("x" -> (Int, Input), "y" -> (Int, Output), "b" -> (Bool, Output), "t" -> (Double, Internal)), Set("r1"))

  @Test def precedenceAssociativityAndPrimes(): Unit = {
    assertEquals(OrExpression(id("a"), AndExpression(id("b"), id("c"))), g("a or b and c"))
    // Implication binds tighter than biimplication, so a => b <=> c groups as (a => b) <=> c.
    assertEquals(BiimpliesExpression(ImpliesExpression(id("a"), id("b")), id("c")), g("a => b <=> c"))
    assertEquals(AddExpression(id("a"), MultExpression(id("b"), id("c"))), g("a + b * c = 0").asInstanceOf[EqualsExpression].a)
    assertEquals(SubExpression(SubExpression(id("a"), id("b")), id("c")), g("a - b - c = 0").asInstanceOf[EqualsExpression].a)
    // A minus before a literal becomes a NegateExpression, not a negative constant; turning it
    // into -4 style constants is the simplifier's job.
    assertEquals(EqualsExpression(id("x", true), NegateExpression(n(3))), g("x' = -3"))
    assertEquals(AddExpression(NegateExpression(id("a")), id("b")), g("-a + b = 0").asInstanceOf[EqualsExpression].a)
    // a keyword ends at a word boundary
    assertEquals(AndExpression(id("notify"), id("trueish")), g("notify and trueish"))
    assertEquals(NotEqualsExpression(id("x"), ConstantDoubleExpression(2.5)), g("x <> 2.5"))
    assertEquals(LessEqualsExpression(id("x"), n(1)), g("x <= 1"))
    // The text after % is a comment, and not applies to the primed b.
    assertEquals(NotExpression(id("b", true)), g("not b' % a comment"))
    assertEquals(Some(Design(Assumption(BooleanConstant(true)), Guarantee(id("b")))), Parser.parseStringAsDesign("assume true guarantee b"))
    assertEquals(None, Parser.parseStringAsDesign("assume guarantee"))
    // Unlike parseStringAsDesign, which returns None, parseString throws here; this text lacks the
    // internal keyword that the accepted interfaces carry.
    try { Parser.parseString("req r input x : int output end x = 0"); fail() } catch { case e: RuntimeException => assertTrue(e.getMessage.startsWith("Parsing failed")) }
    // a malformed last contract is not dropped
    val lastMalformed = at.ac.welrenix.conjunctive.api.Interfaces.file("req r input x : int output internal end x = 0 {r} assume true guarantee x' = 1 {r} assume guarantee")
    try { Parser.parseFile(lastMalformed); fail() } catch { case e: RuntimeException => assertTrue(e.getMessage.startsWith("Parsing failed")) }
    assertEquals(List(ReqDecl("r1"), ReqDecl("r2")), Parser.parseStringAsReqDecls("r1, r2"))
  }

  @Test def typeCheckerRejections(): Unit = {
    def rejects(e: AST): Unit =
      // The fail call throws an AssertionError, which is not an Exception, so an expression the
      // checker accepts still fails the test.
      try { TypeChecker.typeCheck(e, Some(table), inAssumption = false); fail(e.toString) } catch { case _: Exception => }
    TypeChecker.typeCheck(g("x' = y + 1 and b"), Some(table), inAssumption = false)
    TypeChecker.typeCheck(g("-t > 1.5"), Some(table), inAssumption = false)
    // an Int compared with a Double fails alone as it fails under a conjunction
    rejects(g("x >= 1.5"))
    rejects(g("x = b"))
    rejects(g("x + b = 1"))
    rejects(g("b > 1"))
    // This expression is rejected at least because z is not declared in table.
    rejects(g("not x = 1 and z"))
    // The checker does not widen Int to Double here, though the simplifier folds 1 + 2.5 to 3.5
    // without any type check.
    rejects(g("x + 1.5 = 2"))
    rejects(NotExpression(id("x")))
    rejects(Contract(List(ReqDecl("r9")), Design(Assumption(BooleanConstant(true)), Guarantee(BooleanConstant(true)))))
    // Without a table the interface is checked on its own, and q is not among its requirements
    // (only r is).
    try { TypeChecker.typeCheck(Parser.parseString("req r input x : int output internal end x = 0 {q} assume true guarantee true").get, None, false); fail() }
    catch { case e: TypeCheckException => assertEquals("undefined requirement: q", e.getMessage) }
    try { table.addVariable("x", Bool, Output); fail() } catch { case e: IllegalArgumentException => }
  }

  @Test def simplifierRules(): Unit = {
    val s = Simplifier.simplify _
    assertEquals(id("a"), s(AndExpression(BooleanConstant(true), id("a"))))
    assertEquals(BooleanConstant(false), s(AndExpression(id("a"), BooleanConstant(false))))
    assertEquals(BooleanConstant(true), s(OrExpression(id("a"), BooleanConstant(true))))
    assertEquals(NotExpression(id("a")), s(ImpliesExpression(id("a"), BooleanConstant(false))))
    assertEquals(BooleanConstant(true), s(ImpliesExpression(id("a"), id("a"))))
    assertEquals(BooleanConstant(false), s(BiimpliesExpression(BooleanConstant(false), BooleanConstant(true))))
    // Only the inner sum is folded, so one call leaves 3 + 3 rather than 6.
    assertEquals(AddExpression(n(3), n(3)), s(AddExpression(AddExpression(n(1), n(2)), n(3))))
    assertEquals(n(3), s(DivExpression(n(7), n(2))))
    assertEquals(ConstantDoubleExpression(3.5), s(AddExpression(n(1), ConstantDoubleExpression(2.5))))
    assertEquals(BooleanConstant(true), s(LessExpression(n(1), n(2))))
    assertEquals(NotExpression(id("a")), s(EqualsExpression(BooleanConstant(false), id("a"))))
    assertEquals(id("a"), s(NotEqualsExpression(id("a"), BooleanConstant(false))))
    assertEquals(n(-4), s(NegateExpression(n(4))))
    assertEquals(BooleanConstant(true), s(NotExpression(BooleanConstant(false))))
  }

  @Test def substituteTakesValuesOfTheStep(): Unit = {
    val inputs = List((1, "x", "(- 5)"), (2, "x", "7"))
    val outputs = List((1, "y", "3"), (1, "b", "true"))
    // Entries are (step, name, value text). At step 2 a primed input takes its step-2 value and an
    // unprimed name takes its step-1 value, while primed outputs and the internal t stay as they
    // are: x' becomes 7, x becomes -5, y becomes 3 and b becomes true.
    val sub = new Substitute(table, List(), inputs, outputs, 2)
    assertEquals(EqualsExpression(id("y", true), AddExpression(n(7), n(3))), sub.substitute(g("y' = x' + y")))
    assertEquals(AndExpression(BooleanConstant(true), LessExpression(n(-5), id("t"))), sub.substitute(g("b and x < t")))
  }
}
