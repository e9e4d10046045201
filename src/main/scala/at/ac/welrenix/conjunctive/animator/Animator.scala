/*
 * Keeps depth-tagged input and output valuations and asks a solver about them against the
 * contracts and the initial constraint. provideInput and provideOutput append to the two lists,
 * and the retract methods drop every entry at a given depth. The getOutput methods pass both lists
 * to the solver, or substitute them into the contract conjunction. provideOutput pushes its
 * constraints, checks them, then pops exactly as many as it pushed. Construction reads
 * symbolTable.get, so the imported symbol table must already be set.
 */
package at.ac.welrenix.conjunctive.animator

import java.io.{File, FileOutputStream, ObjectOutputStream}

import at.ac.welrenix.conjunctive.api.DB._
import at.ac.welrenix.conjunctive.parser._
import at.ac.welrenix.conjunctive.solver.Solver
import at.ac.welrenix.conjunctive.translation.{AndExpression, BooleanConstant, Expression, ImpliesExpression, Interface}

class Animator(interface_ : Interface) {

  val debug = true;

  val mySolver = new Solver()
  var inputVector_ : List[(Int, String ,String)] = Nil
  var outputVector_ : List[(Int, String ,String)] = Nil
  /**
   * Both name lists are fixed at construction from varMap entries whose second element marks
   * Output or Input.
   */
  val outvars = symbolTable.get.varMap.filter(x => x._2._2 == Output).keys.toIndexedSeq
  val inputvars = symbolTable.get.varMap.filter(x => x._2._2 == Input).keys.toIndexedSeq

  def writeInputVectorToFile(file : File): Unit ={
    val oos = new ObjectOutputStream(new FileOutputStream(file))
    oos.writeObject(inputVector_)
    oos.close()
  }

  // negative integers are given in the form "(- n)"
  def typeCheckValue(x: (Int, String, String)): Unit = {
    x match {
      // Values are parsed only to raise on bad text; results are discarded, and a type other than
      // Int or Bool throws MatchError.
      case (_, n, v) if symbolTable.get.getType(n) == Int => {
        if (v.startsWith("("))
          // For "(- 5)", substring(3, 4) gives "5", so the value is -5.
          v.substring(3, (v.length - 1)).toInt * -1
        else v.toInt
      }
      case (_, n, v) if symbolTable.get.getType(n) == Bool => v.toBoolean
    }
  }

  def typeCheckVector(v: List[(Int, String, String)]): Unit = {
    v match {
      case Nil =>
      case h :: tl => {
        typeCheckValue(h)
        typeCheckVector(tl)
      }
    }
  }

  // conjunction of all contracts, each as assumption implies guarantee
  def conjunction: Expression = {
    // Starting from true means no contracts yield true; two give And(And(true, A1⇒G1), A2⇒G2).
    contracts_.foldLeft[Expression](BooleanConstant(true))((a, b) => AndExpression(a, ImpliesExpression(b.design.assumption.t, b.design.guarantee.t)))
  }

  // loop simplification until expression does no longer change
  def simplifyLoop(e: Expression): Expression = {
    var previous: Expression = e
    var expression: Expression = Simplifier.simplify(e)
    // Stops once a pass changes nothing, judged by expression equality.
    while (previous != expression) {
      previous = expression
      expression = Simplifier.simplify(previous)
    }
    expression
  }

  def getOutputVector(depth: Int): Map[String, String] = {
    mySolver.getOneOutputVector(initConstraint_.get, symbolTable.get, inputVector_, outputVector_, contracts_, depth)
  }

  def getOutputString(depth: Int, alwaysShowSolution: Boolean, showInternals: Boolean): String = {
    mySolver.determineOutput(initConstraint_.get, symbolTable.get, inputVector_, outputVector_, contracts_, depth, alwaysShowSolution, showInternals)
  }

  def getOutputConstraint(depth: Int): Expression = {
    depth match {
      case 0 => simplifyLoop(initConstraint_.get.t)
      // Only depth 1 conjoins the simplified initial constraint with the substituted contracts.
      case 1 => simplifyLoop(AndExpression(new Substitute(symbolTable.get, List(), inputVector_, outputVector_, 1).substitute(conjunction), simplifyLoop(initConstraint_.get.t)))
      case n => simplifyLoop(new Substitute(symbolTable.get, List(), inputVector_, outputVector_, n).substitute(conjunction))
    }
  }

  def retractInput(depth: Int): Unit ={
    // Removes every entry at that depth, not just the latest.
    inputVector_ =  inputVector_.filter(_._1 != depth)
  }

  def retractOutput(depth: Int): Unit ={
    outputVector_ =  outputVector_.filter(_._1 != depth)
  }

  def provideInput(input: List[(Int, String, String)], depth: Int): Unit = {

    if (debug){
      input.map(x => println(x._1 + " " + x._2 + " " + x._3))
    }

    // Appends without replacing earlier entries for the same variable and depth.
    inputVector_ = inputVector_ ::: input

  }

  def provideOutput(output: List[(Int, String, String)], depth: Int): Boolean = {

    if (debug){
      output.map(x => println(x._1 + " " + x._2 + " " + x._3))
    }

    // Counts each push so popN restores the solver stack.
    var pushCounter: Int = 0

    outputVector_ = outputVector_ ::: output

    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)
    pushCounter += 1
    if (depth > 0) {
      mySolver.pushContract(conjunction, depth, symbolTable.get)
      pushCounter += 1
    }
    mySolver.pushVarValues(outputVector_, symbolTable.get, depth)
    pushCounter += 1
    if (!inputVector_.isEmpty) {
      mySolver.pushVarValues(inputVector_, symbolTable.get, depth)
      pushCounter += 1
    }
    // The .get throws if the check yields no result.
    val result = mySolver.checkAndGetModel._1.get
    mySolver.popN(pushCounter)

    result

  }
}
