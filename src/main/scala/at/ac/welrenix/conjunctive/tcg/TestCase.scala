/*
 * Turns a Z3 model of a bounded unrolling into a concrete test case. Each model constant named
 * "name_step" becomes a (step, name, value) triple; the triples are sorted by step and split by
 * their symbol-table kind into inputs, outputs and internals. The writers print these per step,
 * either as a value table or as a symbolic test case. In the symbolic form, each step's output
 * constraint is the contracts' assumption-implies-guarantee conjunction, with every identifier
 * except primed outputs replaced by model values, simplified to a fixpoint. Both writers close the
 * Writer they are given, so each Writer can serve only one call.
 */
package at.ac.welrenix.conjunctive
package tcg

import at.ac.welrenix.conjunctive.parser.{
  Input,
  Internal,
  Output,
  SymbolTable,
  PrettyPrinter,
  Simplifier
}
import at.ac.welrenix.conjunctive.translation.{
  AddExpression,
  AndExpression,
  BooleanConstant,
  ConstantDoubleExpression,
  ConstantIntegerExpression,
  Contract,
  DivExpression,
  EqualsExpression,
  Expression,
  GreaterEqualsExpression,
  GreaterExpression,
  IdentifierExpression,
  ImpliesExpression,
  InitConstraint,
  LessEqualsExpression,
  LessExpression,
  MultExpression,
  NegateExpression,
  NotEqualsExpression,
  OrExpression,
  SubExpression,
  NotExpression,
  BiimpliesExpression
}

import at.ac.welrenix.conjunctive.parser
import at.ac.welrenix.conjunctive.api._
import at.ac.welrenix.conjunctive.solver.Solver
import java.io._
import z3.scala._
import Demo._

/**
 * depth is the number of unrolled steps; the tables cover steps 0 to depth + 1, while the symbolic
 * output covers steps 1 to depth.
 */
class TestCase(model: Z3Model, depth: Int,
               symbolTable: SymbolTable, contracts: List[Contract], initConstraint: InitConstraint) {

  val initConstraint_ :InitConstraint = initConstraint
  val mySolver = new Solver
  val mySymbolTable = symbolTable
  val contracts_ : List[Contract] = contracts

  /**
   * For example, constant "speed_3" with value "7" gives (3, "speed", "7"). Prepending reverses
   * the model order, and sortBy is stable, so within one step the triples stay in that reversed
   * order.
   */
  val evaluations_ =
    (model
      .getModelConstantInterpretations
      .foldLeft(List[(Int, String, String)]())(
        (list, constant) => {
          if(createNameDepthValueTriple(constant._1, constant._2).isDefined)
            createNameDepthValueTriple(constant._1, constant._2).get :: list
          else
            list
            }) sortBy (_._1))

  /**
   * A triple whose kind is none of Input, Output or Internal falls into none of the three lists.
   */
  val inputs_ = evaluations_.filter(e =>
    symbolTable.getKind(e._2) == Input)
  val outputs_ = evaluations_.filter(e =>
    symbolTable.getKind(e._2) == Output)
  val internals_ = evaluations_.filter(e =>
    symbolTable.getKind(e._2) == Internal)

  def inputsAsSet = inputs_.toSet
  def outputsAsSet = outputs_.toSet
  def internalsAsSet = internals_.toSet
  def allAsSet = (internals_ ::: inputs_ ::: outputs_).toSet

  /**
   * Compares whole (step, name, value) triples, so a differing value at any step makes this false;
   * internals are ignored.
   */
  def isIncludedIn(other: TestCase) = {
    inputsAsSet.subsetOf(other.inputsAsSet) &&
    outputsAsSet.subsetOf(other.outputsAsSet)
  }

  // simplifies until a fixpoint is reached
  def simplifyLoop(e: Expression) : Expression = {
    // Stops once one more Simplifier.simplify pass returns an expression equal (==) to its
    // argument; a simplifier that never settles would recurse forever.
    def simplifyLoop_(e1: Expression, e2: Expression) : Expression =
      if (e1 == e2)
        e2
      else
        simplifyLoop_(e2, Simplifier.simplify(e2))
    simplifyLoop_(e, Simplifier.simplify(e))
  }

  /**
   * Built fresh on every call from all contracts, with the model values of the given step plugged
   * in.
   */
  def outputConstraint(step: Int) = substitute(conjunction, step)

  def writeSymbolicTestCase(pw: Writer, hideInternals: Boolean) = {
    pw.write("Init Constraints:\n")
    pw.write(PrettyPrinter.prettyPrint(simplifyLoop(initConstraint_.t)) + "\n")
    // The yield only collects the Unit results; the writes are what matter.
    for(step <- 1 to depth)
      yield writeStep(step, pw, hideInternals)
    // Closes the caller's Writer, so it cannot be reused afterwards.
    pw.close
  }

  private def writeStep(i: Int, pw: Writer, hideInternals: Boolean) = {
    pw.write("Step " + i + "\n")
    pw.write("Input:\n")
    for(x <- inputs_.filter(e => e._1 == i))
      yield pw.write(x._2 + "' = " + x._3 + "\n")
    if(!hideInternals) {
      pw.write("Internal:\n")
      for(x <- internals_.filter(e => e._1 == i))
        yield pw.write(x._2 + "' = " + x._3 + "\n")
    }
    pw.write("Output Constraints:\n")
    // valueOf throws IndexOutOfBoundsException if a needed variable has no model value at step i
    // or i - 1.
    pw.write(PrettyPrinter.prettyPrint(simplifyLoop(outputConstraint(i))) + "\n")
  }

  /**
   * Looks up kinds in DB's global symbol table rather than this test case's own one, and returns
   * the first match; it throws if no triple has this kind, name and step.
   */
  def valueAt(c: parser.Controllability ,name: String, depth: Int) = {
    (evaluations_ filter
      (e => DB.symbolTable.get.getKind(e._2) == c &&
            e._1 == depth &&
            e._2 == name))(0)._3
  }

  // collects the distinct variable names of the given evaluations
  @scala.annotation.tailrec
  private def loop(l: List[(Int,String,String)], names: List[String]): List[String] =
    // Names end up in reverse order of first appearance.
    if(l.isEmpty)
      names
    else if(names.contains(l.head._2))
      loop( l.tail, names)
    else
      loop( l.tail, l.head._2 :: names)

  /**
   * Writes a header row of the ordered names, then one tab-separated row per step 0 to depth + 1.
   * A missing value shows as "undef", and several values for the same name and step are joined in
   * one cell.
   */
  private def write(heading: String,
                    ordered: List[String],
                    unordered: List[(Int, String, String)],
                    writer : Writer) = {

    writer.write("\n \n " + heading + ": \n" +
      ordered.foldLeft("")(
        (all, eval) =>
          all + eval + "\t\t") + "\n")

    for( i <- 0 to depth + 1)
      yield writer.write(ordered.foldLeft("")(
        (collection, one) => {
            if(unordered.filter(_._1 == i).filter(_._2 == one).length == 0)
              collection + "undef" + "\t\t"
            else
              collection + unordered.filter(_._1 == i).
                filter(_._2 == one).
                foldLeft("")(
                  (all, eval) =>
                    all + eval._3 + "\t\t ") }
      ) + "\n" )
  }

  /**
   * Returns one list per step from 0 to depth + 1. Each list holds the contracts whose assumption
   * and guarantee are satisfiable together at that step, given every model value.
   */
  def findEnabledAssumptions(contracts: List[Contract]) = {
    // divides the numerator of a fraction string by its denominator
    def ratioOf(a: String) = {
      // For example "(- 3/4)" strips to "-3/4", giving -3.0 / 4.0 = -0.75; a string with no "/"
      // would throw when taking the denominator.
      val stripped = a.replaceAll(" ","").replaceAll("\\(","").replaceAll("\\)", "")
      (stripped.split("/").head.toFloat / stripped.split("/").tail.head.toFloat)
    }
    // Fraction values are turned into decimal strings before being fed to the solver; other values
    // pass unchanged. The fold reverses the order.
    val eval = evaluations_.foldLeft(List[(Int, String, String)]())((all, one) => {
      if(one._3 contains "/") {
        val ratio = ratioOf(one._3)
        println(one._3.replaceAll(" ","").replaceAll("\\(","").replaceAll("\\)", "") + " " + ratio.toString)
        (one._1, one._2, ratio.toString) :: all
      } else {
        one :: all
      }
    })
    (0 to depth + 1) .foldLeft(List[List[Contract]]())((all, i) => {
      val enabled =
        contracts.foldLeft(List[Contract]())((allc, c) => {
          // The solver is cleared for every contract and step, so each check sees only the model
          // values and that one contract.
          mySolver.clearZ3
          mySolver.pushVarValues(eval, symbolTable, depth)
          mySolver.pushContractOneDepth(AndExpression(
            c.design.assumption.t,
            c.design.guarantee),
            i,
            mySymbolTable)
          // Throws if the solver returns no satisfiability verdict.
          if (mySolver.checkAndGetModel._1.get == true)
            c :: allc
          else
            allc
        })
      // Appending keeps the outer list in step order; each inner list is in reverse contract order
      // because of the prepend.
      all ::: List(enabled)
    })

  }

  def upload(path: String) = {
    println(path)
    val demo = new OSCL_DEMO
    demo.postTC(path)
  }
  /**
   * Flattens all steps and concatenates the pretty-printed contracts with no separator.
   */
  def enabledAssumptionsToString(l: List[List[Contract]]) = {
    l.flatten.foldLeft("")((a, b) => {a + PrettyPrinter.prettyPrint(b)})
  }

  /**
   * Splits at the last underscore, so "brake_on_12" gives ("brake_on", 12). A name without an
   * underscore or with a non-numeric suffix throws.
   */
  def getNameAndDepth(name: String) =
      (name.substring(0, name.lastIndexOf('_')),
        name.substring(name.lastIndexOf('_')+1, name.length).toInt)

  def createNameDepthValueTriple(item: Z3FuncDecl, value: Z3AST) : Option[(Int, String, String)]=
    // Constants whose name contains "StrangeConstruct" are left out of the test case.
    if(item.getName.toString.contains("StrangeConstruct") == false)
      Some((
        getNameAndDepth(item.getName.toString)._2,
        getNameAndDepth(item.getName.toString)._1,
        value.toString))
    else
      None

  def print() = {
    println(evaluations_)
    println("inputs: " + inputs_)
    println("outputs: " + outputs_)
    println("internals: " + internals_)
  }

  def writeToFile(writer: Writer, hideInternals: Boolean) = {
    val all_inputs =
      loop(inputs_, Nil)

    val all_outputs =
      loop(outputs_, Nil)

    val all_internals =
      loop(internals_,  Nil)

    // Step 0 is labelled "DEFAULT VALUES"; steps 1 to depth + 1 are labelled "STEP i". Within a
    // step, inputs come first, then outputs, then internals unless hidden.
    for(i <- 0 to depth + 1 )
      yield  writer.write(
        (if(i != 0)
          "STEP " + i
        else
          "DEFAULT VALUES") +
          "\n" +
          inputs_.filter(_._1 == i).foldLeft("")(
            (all, eval) =>
              all + "INPUT " + eval._2 + " = " + eval._3 + "\n") +
          outputs_.filter(_._1 == i).foldLeft("")(
            (all, eval) =>
              all + "OUTPUT " + eval._2 + " = " + eval._3 + "\n") +
          (if(hideInternals)
            ""
          else
            internals_.filter(_._1 == i).foldLeft("")(
              (all, eval) =>
               all + "INTERNAL " + eval._2 + " = " + eval._3 + "\n")) +
          "\n")

    // The trailing "end" marker is written after the last step, and then the Writer is closed.
    writer.write("end")

    writer.close
  }

  // negative values come in the form "(- n)"
  private def toInt(s: String): Int = {
    if(s.startsWith("(-")) {
      // For "(- 5)", substring(3, 4) is "5", giving -5.
      -(s.substring(3, s.length - 1).toInt)
    } else {
      s.toInt
    }
  }

  // real values come as decimals or fractions "n/d", negative ones in the form "(- n/d)"
  private def toDouble(s: String): Double = {
    if(s.startsWith("(-")) {
      // For "(- 3/4)", the inner "3/4" gives 0.75, so the result is -0.75.
      -toDouble(s.substring(3, s.length - 1))
    } else if(s.contains("/")) {
      s.split("/")(0).toDouble / s.split("/")(1).toDouble
    } else {
      s.toDouble
    }
  }

  private def valueOf(list: List[(Int, String, String)], name: String, step: Int, offset: Int) =
    // With offset 1 this picks the entry of step - 1. It throws IndexOutOfBoundsException when
    // nothing matches.
    list.filter(e => e._1 + offset == step && e._2 == name)(0)._3

  /**
   * Left-nested: true AND (A1 implies G1) AND (A2 implies G2) and so on, in contract order; with
   * no contracts it is just true.
   */
  private def conjunction =
    contracts_.foldLeft((BooleanConstant(true) : Expression))(
      (a, b) =>
        AndExpression(
          a,
          ImpliesExpression(
            b.design.assumption.t,
            b.design.guarantee.t)))

  // unprimed identifiers take their value from the previous step
  private def  substituteIdentifier(id: IdentifierExpression, step: Int) =  {
    val name = id.ident
    // Primed identifiers read the current step's value, and unprimed ones read the step before.
    val offset = if(id.isPrimed) 0 else 1
    (mySymbolTable.getType(name),
      mySymbolTable.getKind(name)) match {
      // Primed outputs stay symbolic, because they are what the output constraint restricts.
      // Unprimed outputs are fixed to the previous step's value.
      case (_, Output) if id.isPrimed =>  IdentifierExpression(name, true)
      // A type or kind outside these nine combinations raises a MatchError.
      case (parser.Int, Output) => ConstantIntegerExpression(toInt(valueOf(outputs_, name, step, offset)))
      case (parser.Double, Output) => ConstantDoubleExpression(toDouble(valueOf(outputs_, name, step, offset)))
      case (parser.Bool, Output) => BooleanConstant(valueOf(outputs_, name, step, offset).toBoolean)

      case (parser.Int, Internal) => ConstantIntegerExpression(toInt(valueOf(internals_, name, step, offset)))
      case (parser.Double, Internal) => ConstantDoubleExpression(toDouble(valueOf(internals_, name, step, offset)))
      case (parser.Bool, Internal) => BooleanConstant(valueOf(internals_, name, step, offset).toBoolean)

      case (parser.Int, Input) => ConstantIntegerExpression(toInt(valueOf(inputs_, name, step, offset)))
      case (parser.Double, Input) => ConstantDoubleExpression(toDouble(valueOf(inputs_, name, step, offset)))
      case (parser.Bool, Input) => BooleanConstant(valueOf(inputs_, name, step, offset).toBoolean)
    }
  }

  /**
   * Rebuilds the expression bottom-up, replacing only identifiers and leaving constants as they
   * are.
   */
  private def substitute(e: Expression, step: Int) : Expression =
    e match {
      case BooleanConstant(_) => e

      case ae @ AndExpression(a, b) =>
        new AndExpression(substitute(a, step), substitute(b, step))
      case oe @ OrExpression(a, b) =>
        new OrExpression(substitute(a, step), substitute(b, step))
      case ie @ ImpliesExpression(a , b) =>
        new ImpliesExpression(substitute(a, step), substitute(b, step))
      case be @ BiimpliesExpression(a , b) =>
        new BiimpliesExpression(substitute(a, step), substitute(b, step))

      case ConstantIntegerExpression(_) => e
      case ConstantDoubleExpression(_) => e

      case id @ IdentifierExpression(name, primed) =>
        substituteIdentifier(id, step)

      case e @ AddExpression(a, b) =>
        new AddExpression(substitute(a, step), substitute(b, step))
      case e @ SubExpression(a, b) =>
        new SubExpression(substitute(a, step), substitute(b, step))
      case e @ MultExpression(a, b) =>
        new MultExpression(substitute(a, step), substitute(b, step))
      case e @ DivExpression(a, b) =>
        new DivExpression(substitute(a, step), substitute(b, step))

      case EqualsExpression(a, b) =>
        new EqualsExpression(substitute(a, step), substitute(b, step))
      case NotEqualsExpression(a, b) =>
        new NotEqualsExpression(substitute(a, step), substitute(b, step))
      case GreaterEqualsExpression(a, b) =>
        new GreaterEqualsExpression(substitute(a, step), substitute(b, step))
      case LessEqualsExpression(a, b) =>
        new LessEqualsExpression(substitute(a, step), substitute(b, step))
      case GreaterExpression(a, b) =>
        new GreaterExpression(substitute(a, step), substitute(b, step))
      case LessExpression(a, b) =>
        new LessExpression(substitute(a, step), substitute(b, step))

      case NegateExpression(a) => NegateExpression(substitute(a, step))

      case NotExpression(b) => NotExpression(substitute(b, step))
      // Any expression form not listed here aborts the substitution with a plain Exception.
      case _  => throw new Exception
    }

}
