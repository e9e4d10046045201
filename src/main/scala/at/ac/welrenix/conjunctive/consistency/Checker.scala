/*
 * Checks whether a chosen set of contracts can hold together. It builds one SMT formula that
 * unrolls their designs over steps 0 to depth, asserts it to the solver and reads back a Boolean
 * verdict. When the check fails, a divide-and-conquer search over the contract indices narrows
 * them to a conflicting subset, which is returned as pretty-printed HTML.
 */
package at.ac.welrenix.conjunctive.consistency

import at.ac.welrenix.conjunctive._
import parser._
import solver._
import translation._

/**
 * Encapsulates the different steps required to check the consistency
 */
class Checker(solver: Solver,
              symbolTable: SymbolTable,
              initConstraint: InitConstraint,
              contracts: List[Contract],
              translator: Translator) {

  val debug = true

  def assert(body: String) : String = "(assert " + body + ")"

  def checkConsistency(selectedIndices: Set[Int], depth: Integer, open: Boolean,
    pairwise: Boolean, minInt: Integer, maxInt: Integer) : (Boolean, List[String]) = {

    solver.clearZ3()

    // universally quantified input variables of step d, restricted to values outside [minInt, maxInt]
    def forallI(d: Int): String = {
      "(forall (" +
        (symbolTable.varMap.map {
        // Only Int and Bool inputs are bound here; inputs of any other type produce no binder.
        case (ident, (Int, Input)) => "(" + ident + "_" + d + " Int) "
        case (ident, (Bool, Input)) => "(" + ident + "_" + d + " Bool) "
        case _ => ""
      }.foldLeft("")(_ + _) +
        ") " +
        "(or " +
        (symbolTable.varMap.map {
        // The `(or` stays open, so a step's inputs that leave the range satisfy the disjunction on
        // their own, and the rest of the formula only constrains in-range inputs.
        case (ident, (Int, Input)) =>
          "(> " + ident + "_" + d + " " + maxInt + ") " +
            "(< " + ident + "_" + d + " " + minInt + ") "
        case _ => ""
      }.foldLeft("")(_ + _)
        ))
    }

    // existentially quantified non-input variables of step d, bounded by [minInt, maxInt]
    def existsOS(d: Int): String = {
      "(exists (" +
        (symbolTable.varMap.map {
        // The `c != null` guard drops variables that have no category; they are neither input nor
        // existentially bound.
        case (ident, (Int, c)) if c != null && c != Input => "(" + ident + "_" + d + " Int) "
        case (ident, (Bool, c)) if c != null && c != Input => "(" + ident + "_" + d + " Bool) "
        case (ident, (Double, c)) if c != null && c != Input => "(" + ident + "_" + d + " Real) "
        case _ => ""
      }.foldLeft("")(_ + _) +
        ") " +
        "(and " +
        (symbolTable.varMap.map {
        // Real bounds use `toFloat` so that they print as decimals, e.g. maxInt 10 becomes `10.0`.
        case (ident, (Double, c)) if c != null && c != Input =>
          "(<= " + ident + "_" + d + " " + maxInt.toFloat + ") " +
            "(>= " + ident + "_" + d + " " + minInt.toFloat + ") "
        case (ident, (Int, c)) if c != null && c != Input =>
          "(<= " + ident + "_" + d + " " + maxInt + ") " +
            "(>= " + ident + "_" + d + " " + minInt + ") "
        case _ => ""
      }.foldLeft("")(_ + _)
        ))
    }

    def newConsistencyUnrolled(selectedIndices: List[Int]) : (Boolean, List[String]) = {
      solver.clearZ3

      // Prefixes cover steps 0 to depth+1, but designs only steps 0 to depth. Each prefix leaves
      // `(forall`, `(or`, `(exists` and `(and` open, so the final `))))` per step closes all of
      // them and nests every later step inside the earlier ones.
      val smtStr =
        (0 to depth + 1).map(i => forallI(i) + existsOS(i)).foldLeft("")(_ + _) +
        translator.translate(initConstraint).replaceAll("##UNPRIMED##", "_0") +
        (0 to depth).map{ i =>
          selectedIndices.map{ c => translator.instantiateSmtString(contracts(c).design, i) }.foldLeft("")(_ + _)
        }.foldLeft("")(_ + _) + (0 to depth + 1).map( i => "))))").foldLeft("")(_ + _);
      println(smtStr)
      solver.pushSMTStringOnSMTReduced(assert(smtStr), 0, symbolTable)

      println(solver.checkAndGetModel._1.get)
      (solver.checkAndGetModel._1.get, List())
    }

    // Here b is the background set, Delta the part last added to it and C the candidates. For
    // example, C = [3,5,7] gives k = 1, c1 = [3] and c2 = [5,7].
    def qx(b: List[Int], Delta: List[Int], C: List[Int]): List[Int] ={
      // If the background alone is already inconsistent after a nonempty addition, no candidate is
      // needed.
      if(!Delta.isEmpty && !newConsistencyUnrolled(b)._1)
        List()
      else {
        if(C.size == 1)
          C
        else {
          val k = C.size / 2
          val (c1, c2) = C splitAt k
          val Delta2 = qx(b ::: c1, c1,c2)
          val Delta1 = qx(b ::: Delta2, Delta2,c1)
          Delta1 ::: Delta2
        }
      }
    }

    def quickExplain(indices: List[Int]): (Boolean, List[String]) = {
      (false,
        (qx(List(), List(), indices)
          .map { c => PrettyPrinter.prettyPrintHtml(contracts(c)) })
        )
    }

    // The full selection is checked first; the search runs only if that check fails.
    if (newConsistencyUnrolled((selectedIndices).toList)._1) {

      (true, List())
    } else {
      quickExplain((selectedIndices).toList)
    }
  }
}
