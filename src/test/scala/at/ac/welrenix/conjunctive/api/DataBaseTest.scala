/*
 * Interfaces gives the tests a small counter interface and temp-file helpers, and DataBaseTest
 * exercises the shared DB through it. The tests cover saving and conjoining interfaces,
 * requirement files, consistency checks, bounded test case generation (plain, mutated, timed and
 * incremental), input vectors and model extension. load replaces DB's interface and returns DB
 * itself, so every db in a test is the same object, and a later load changes what earlier
 * references see. Generated test cases are checked by reading values back per step and comparing
 * them with the counter's contracts.
 */
package at.ac.welrenix.conjunctive.api

import java.io._
import scala.io.Source
import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.parser.{Parser, Input, Output}
import at.ac.welrenix.conjunctive.solver.Solver
import at.ac.welrenix.conjunctive.translation._

/** Interfaces and files the tests share. */
object Interfaces {
  /**
   * c starts at 0 and rises by 1 exactly at steps whose inc' holds, so reaching c = 2 takes two
   * increments.
   */
  val counter = """req r1, r2
    |input inc : bool
    |output c : int
    |internal
    |end
    |c = 0
    |{r1} assume inc' guarantee c' = c + 1
    |{r2} assume not inc' guarantee c' = c
    |""".stripMargin

  // r2 contradicts r1 whenever inc' holds
  val contradicting = counter.replace("{r2} assume not inc'", "{r2} assume inc'")

  /**
   * Each call makes a new temp file, removed at JVM exit, holding the text exactly as given.
   */
  def file(text: String): File = {
    val f = File.createTempFile("interface", ".txt")
    f.deleteOnExit()
    val w = new PrintWriter(f); w.write(text); w.close()
    f
  }

  /**
   * Returns DB itself, so the result is the shared instance.
   */
  def load(text: String): DataBase = { DB.loadFromFile(file(text), conjunct = false); DB }

  def read(f: File): String = { val s = Source.fromFile(f); try s.mkString finally s.close() }

  def guarantee(text: String): Guarantee = Parser.parseStringAsGuarantee(text).get
}

class DataBaseTest {
  import Interfaces._

  @Test def savedInterfaceLoadsAgainAndConjoinsWithAnother(): Unit = {
    val db = load(counter)
    val contracts = db.contracts_
    // A val with several names evaluates its right side once per name, so these are three distinct
    // files.
    val saved, current, given = File.createTempFile("saved", ".txt")
    db.saveInterface(saved)
    db.loadFromFile(saved, conjunct = false)
    assertEquals(contracts, db.contracts_)
    db.writeCurrentInterfaceToFile(current)
    db.writerInterfaceToFile(db.currentInterface, given)
    assertEquals(read(saved), read(current))
    assertEquals(read(saved), read(given))

    // With conjunct = true, r3 is appended after the two loaded contracts and the init constraints
    // are conjoined in load order.
    db.loadFromFile(file("req r3 input reset : bool output d : int internal end d = 1 {r3} assume reset' guarantee d' = 0"), conjunct = true)
    assertEquals(contracts, db.contracts_.take(2))
    assertEquals(3, db.contracts_.size)
    assertTrue(db.symbolTable.get.isVariable("d") && db.symbolTable.get.isVariable("c"))
    assertEquals(InitConstraint(AndExpression(EqualsExpression(IdentifierExpression("c", false), ConstantIntegerExpression(0)),
      EqualsExpression(IdentifierExpression("d", false), ConstantIntegerExpression(1)))), db.initConstraint_.get)
    // an output of one interface may not be an input of the other
    try { db.loadFromFile(file("req r4 input c : int output internal end true"), conjunct = true); fail() }
    catch { case e: Exception => }
  }

  @Test def formalizedRequirementsBecomeAnInterface(): Unit = {
    val db = load(counter)
    val reqs, interface = File.createTempFile("reqs", ".txt")
    db.unformalizedPlusFormalizedRequirements("r1") = ("count up", "assume inc' guarantee c' = c + 1")
    db.unformalizedPlusFormalizedRequirements("r2") = ("hold", "assume not inc' guarantee c' = c")
    // An empty formal part marks a requirement that has informal text only.
    db.unformalizedPlusFormalizedRequirements("r3") = ("informal only", "")
    db.writeReqFile(reqs)
    db.loadReqFile(reqs)
    assertEquals("informal only", db.unformalizedRequirements("r3"))
    // r3 gets no formalized counterpart, while r1's first relation entry keys its formal text.
    assertEquals(List(), db.formalizedunformalizedRelation("r3"))
    assertEquals("assume inc' guarantee c' = c + 1", db.formalizedRequirements(db.formalizedunformalizedRelation("r1").head))
    // Variables are (name, type, initial value) triples; inputs carry no initial value.
    db.inputVariables = List(("inc", "bool", ""))
    db.outputVariables = List(("c", "int", "0"))
    db.internalVariables = List()
    db.parseInterface
    assertEquals(Set("r1", "r2"), db.symbolTable.get.reqSet)
    // r1 becomes contract index 0, and r3, having no formal text, is left out of reqSet.
    assertEquals(Set(0), db.getConstraintIndicesByReqId("r1"))
    assertEquals(2, db.contracts_.size)
    db.storeFormalizedReqAsInterface(interface)
    assertEquals(db.buildInterfaceString, read(interface))
    // with no formalized requirement the interface declares none
    val informal = new DataBase()
    informal.inputVariables = db.inputVariables
    informal.outputVariables = db.outputVariables
    assertTrue(informal.buildInterfaceString.startsWith("req \ninput inc : bool\noutput c : int\n"))
  }

  @Test def consistencyAndItsExplanation(): Unit = {
    val db = load(counter)
    // A consistent set gives true and an empty explanation; 3 is the search depth.
    assertEquals((true, List()), db.checkConsistency(Set(0, 1), 3, -1, 100))
    assertTrue(db.checkConsistency2(3, -1, 100))
    // Loading again changes db too, since db is DB.
    load(contradicting)
    val (consistent, explanation) = db.checkConsistency(Set(0, 1), 3, -1, 100)
    assertFalse(consistent)
    assertEquals(2, explanation.size)
    assertTrue(explanation.forall(e => e.startsWith("<html>") && e.contains("inc'")))
    assertFalse(db.checkConsistency2(3, -1, 100))
    // checkConsistency2 gives only the verdict, and checkConsistency3 a list as long as the
    // explanation.
    assertEquals(explanation.size, db.checkConsistency3(3, -1, 100).size)
    // a contract alone is consistent
    assertTrue(db.checkConsistency(Set(1), 3, -1, 100)._1)
  }

  @Test def testCasesReachTheirPurpose(): Unit = {
    val db = load(counter)
    // (meaningful, new encoding)
    for ((meaningful, newEncoding) <- List((false, false), (true, false), (false, true))) {
      val w = new StringWriter
      // Arguments: selected contracts, no mutant, purpose, writer, depth 3, then the options the
      // GUI passes.
      val tc = db.generateTestCases(Set(0, 1), None, guarantee("c = 2"), Some(w), 3, "", false, false, meaningful, newEncoding)
      assertTrue(w.toString.contains("OUTPUT c = 2"))
      // A found test case becomes DB's current test case, and its inputs become the current input
      // vector.
      assertEquals(tc, db.getTestCase)
      assertEquals(tc.get.inputs_, db.inputVector_)
      // every step follows the contracts: c grows exactly when inc is set
      for (i <- 1 to 4) assertEquals(tc.get.valueAt(Output, "c", i - 1).toInt + (if (tc.get.valueAt(Input, "inc", i) == "true") 1 else 0),
        tc.get.valueAt(Output, "c", i).toInt)
    }
    val reached = db.getTestCase
    // c cannot reach 7 in two steps; the last test case stays
    assertEquals(None, db.generateTestCases(Set(0, 1), None, guarantee("c = 7"), None, 2, "", false, false, false, false))
    assertEquals(reached, db.getTestCase)
    // An empty selection fails a require, whose message starts with "requirement failed: ".
    try { db.generateTestCases(Set(), None, guarantee("c = 1"), None, 2, "", false, false, false, false); fail() }
    catch { case e: IllegalArgumentException => assertTrue(e.getMessage.contains("No contract selected")) }

    // with r1 mutated, its last step is left free
    val mutated = Contract(List(ReqDecl("r1")), Design(Assumption(IdentifierExpression("inc", true)),
      Guarantee(EqualsExpression(IdentifierExpression("c", true), IdentifierExpression("c", false)))))
    // Replaces r1 with the mutant in DB, so every step now keeps c unchanged.
    db.contracts_ = db.contracts_.updated(0, mutated)
    // Unnamed, the mutant binds every step, so c never leaves 0 and c' = 1 cannot be reached.
    assertEquals(None, db.generateTestCases(Set(0, 1), None, guarantee("c' = 1"), None, 2, "", false, false, false, false))
    assertTrue(db.generateTestCases(Set(0, 1), Some(mutated), guarantee("c' = 1"), None, 2, "", false, false, false, false).isDefined)

    val f = File.createTempFile("testcase", ".txt")
    // Reloading restores the original contracts after the mutation.
    load(counter)
    val tc = db.generateTestCases2("c = 2", 3, f).get
    assertTrue(read(f).contains("OUTPUT c = 2") && read(f).endsWith("end"))
    // true selects symbolic constraints instead of values; the curried form fits the GUI's save.
    db.writeCurrentTestCaseToFile(true, false)(f)
    assertTrue(read(f).startsWith("Init Constraints:\n(c = 0)\nStep 1\nInput:\ninc' = "))
    assertTrue(read(f).contains("Output Constraints:\n(c' = 2)"))
    assertTrue(tc.isIncludedIn(tc))
    val shorter = db.generateTestCases2("c = 1", 1, f).get
    // The four-step test case is not included in the one-step one, while it is included in itself.
    assertFalse(tc.isIncludedIn(shorter))

    // r1 is enabled exactly at the steps whose next input is inc
    val enabled = tc.findEnabledAssumptions(db.contracts_)
    for (i <- 0 to 3)
      assertEquals(tc.valueAt(Input, "inc", i + 1) == "true", enabled(i).contains(db.contracts_(0)))
  }

  @Test def timedTestCasesReadTheClocks(): Unit = {
    val db = load("""req r1, r2
      |input go : bool, reset_x : bool
      |output x : clock, done : bool
      |internal
      |end
      |x = 0.0 and not done
      |{r1} assume go' guarantee done' = (x >= 2.0)
      |{r2} assume not go' guarantee not done'
      |""".stripMargin)
    val w = new StringWriter
    // Like generateTestCases, but with clocks and a timestep that the writer shows as an internal
    // value.
    val tc = db.generateTimedTestCases(Set(0, 1), guarantee("done"), Some(w), 3, "", false, false)
    assertTrue(tc.isDefined)
    assertTrue(w.toString.contains("OUTPUT done = true") && w.toString.contains("INTERNAL timestep = "))
    // timestep appears in the output only, not as a declared variable.
    assertFalse(db.symbolTable.get.isVariable("timestep"))
    assertEquals(5, tc.get.findEnabledAssumptions(db.contracts_).size)
    // clock values may be fractions
    assertTrue(db.generateTimedTestCases(Set(0, 1), guarantee("done and x = 2.5"), None, 3, "", false, false).isDefined)
    val f = File.createTempFile("timed", ".txt")
    db.writeCurrentTestCaseToFile(true, false)(f)
    assertTrue(read(f).contains("Output Constraints:"))
    // the timed contracts go with the scope pushed for them
    val s = new Solver
    s.pushSelectedContractsOnSMTWithTime(Set(0, 1), 1, db.contracts_, db.symbolTable.get)
    s.pop
    // Once popped, a negative timestep_0 is satisfiable, showing the pushed constraints left with
    // the scope.
    s.z3.assertCnstr(s.z3.parseSMTLIB2String("(declare-fun timestep_0 () Real)(assert (< timestep_0 0.0))"))
    assertEquals(Some(true), s.checkAndGetModel._1)
  }

  @Test def incrementalGenerationReusesInputVectors(): Unit = {
    val db = load(counter)
    val vector = File.createTempFile("vector", ".bin")
    // inc at steps 1 and 2 gives c = 0, 1, 2, 2 for steps 0 to 3.
    val twice = List((0, "inc", "false"), (1, "inc", "true"), (2, "inc", "true"), (3, "inc", "false"))
    db.inputVector_ = twice
    db.writeInputVectorToFile(vector)
    db.inputVector_ = Nil
    db.readInputVectorFromFile(vector)
    assertEquals(twice, db.inputVector_)
    // The third field of each output triple is the value; take(4) covers steps 0 to 3.
    assertEquals(List("0", "1", "2", "2"), db.incrementalTCG(Set(0, 1), guarantee("c = 2"), None, 3, "", false, false).get.outputs_.map(_._3).take(4))

    // a vector that never increments makes both fall back to fewer fixed inputs
    val never = twice.map(i => (i._1, i._2, "false"))
    db.inputVector_ = never
    assertTrue(db.incrementalTCG(Set(0, 1), guarantee("c = 1"), None, 3, "", false, false).isDefined)
    db.inputVector_ = never
    assertTrue(db.offsetIncrementalTCG(Set(0, 1), guarantee("c = 2"), None, 3, "", false, false).get.outputs_.exists(_._3 == "2"))

    // Fixes the selected contracts on the solver before the input vector is searched for.
    db.setReferencePoint(Set(0, 1))
    val inputs = db.createInputVector(3, db.contracts_, db.initConstraint_.get, guarantee("c = 3"), List(), false).get
    // c = 3 in three steps needs inc true at each of steps 1 to 3; step 0 is filtered out.
    assertEquals(List("true", "true", "true"), inputs.filter(i => i._1 >= 1 && i._1 <= 3).map(_._3))
    db.inputVector_ = inputs
    assertTrue(db.extendInputVectorToTestCase(Set(0, 1), guarantee("c = 3"), None, 3, "", false, false, false, false).isDefined)
    assertTrue(db.incrementalTCG2(3, Set(0, 1), guarantee("c = 3"), false).get.outputs_.exists(_._3 == "3"))
    // c cannot reach 7 in two steps
    assertEquals(None, db.incrementalTCG2(2, Set(0, 1), guarantee("c = 7"), false))

    // only an input vector may be read back
    val other = File.createTempFile("other", ".bin")
    // A serialized object of another class.
    val oos = new ObjectOutputStream(new FileOutputStream(other)); oos.writeObject(new java.util.Date()); oos.close()
    // The read rejects it with InvalidClassException instead of returning it.
    try { db.readInputVectorFromFile(other); fail() } catch { case e: InvalidClassException => }
  }

  @Test def extendedModelKeepsUncontrolledOutputs(): Unit = {
    // scopes an incremental generation leaves on the solver do not change the enabled contracts
    def r2(db: DataBase) = db.getEnabledContracts(List((1, "inc", "false")), List((0, "c", "0")), 1).map(_.take(10))
    assertEquals(List("<html>{r2}"), r2(load(counter)))
    // An incremental generation runs in between, and the fresh load after it must give the same
    // answer.
    load(counter).setReferencePoint(Set(0, 1))
    assertTrue(DB.incrementalTCG2(3, Set(0, 1), guarantee("c = 3"), false).isDefined)
    assertEquals(List("<html>{r2}"), r2(load(counter)))

    // Removing r2 leaves only r1, so no contract covers not inc'.
    val db = load(counter.replace("{r2} assume not inc' guarantee c' = c\n", ""))
    // Returns one contract "X" whose assumption negates the inputs r1 assumes, guaranteeing c
    // unchanged.
    val frame = db.extendModel()
    assertEquals(List(Contract(List(ReqDecl("X")), Design(
      Assumption(NotExpression(AndExpression(IdentifierExpression("inc", true), BooleanConstant(true)))),
      Guarantee(EqualsExpression(IdentifierExpression("c", true), IdentifierExpression("c", false)))))), frame.toList)
    // without inc, no contract applied before; the added one keeps c
    assertEquals(List(), db.getEnabledContracts(List((1, "inc", "false")), List((0, "c", "0")), 1))
    db.addContracts(frame)
    // Only r1's assumption line, the text before the first " <br>", is compared.
    assertEquals(List("{r1} <font color = blue>assume</font> inc'"),
      db.getEnabledContracts(List((1, "inc", "true")), List((0, "c", "0")), 1).map(_.stripPrefix("<html>").split(" <br>").head))
    // With inc false, only the added contract X applies.
    assertEquals(1, db.getEnabledContracts(List((1, "inc", "false")), List((0, "c", "0")), 1).size)
  }
}
