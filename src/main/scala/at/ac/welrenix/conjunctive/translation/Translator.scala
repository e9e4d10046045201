/*
 * Turns a parsed interface syntax tree into SMT-LIB text and unrolls it over numbered steps.
 * translate walks the tree recursively and leaves markers on each variable name. The instantiate
 * methods call translate and rewrite those markers into step suffixes, so a caller can emit one
 * copy of a formula per step. Variable declarations and test-purpose equalities come from a symbol
 * table instead of the tree.
 */
package at.ac.welrenix.conjunctive.translation

import at.ac.welrenix.conjunctive.parser._
import sun.reflect.generics.reflectiveObjects.NotImplementedException

class Translator {

  // Variables are emitted with ##UNPRIMED## / ##PRIMED## markers; the instantiate methods replace them with step suffixes.
  def translate(t: AST): String = {

    t match {
      // Declarations for inputs, outputs and internals come first, one per line, then the init
      // constraint as its own assert, then every contract conjoined in a single assert; an empty
      // contract list still yields an (and) with no arguments.
      case Interface((_, inputs, outputs, internals), initConstraint, contracts) =>
        inputs.map(translate).mkString("\n") + "\n" + outputs.map(translate).mkString("\n") + "\n" + internals.map(translate).mkString("\n") + "\n" +
        String.format("(assert %s)\n", translate(initConstraint)) +
        String.format("(assert (and \n%s\n))", contracts.map(translate).mkString("\n"))

      case Contract(_, design) => String.format(" %s ", translate(design))

      case Design(assumption, guarantee) =>
        String.format("(=> %s %s)", translate(assumption), translate(guarantee))

      case InitConstraint(expr) => String.format(" %s ", translate(expr))

      case Guarantee(expr) => String.format(" %s ", translate(expr))

      case Assumption(expr) => String.format(" %s ", translate(expr))

      // Only Int and Bool declarations are handled here; any other type, like any unmatched node
      // at the final case, throws NotImplementedException.
      case VarDecl(vName, typ) => typ match {
        case Int => String.format("(declare-fun %s%s () %s)", vName, "##UNPRIMED##", "Int")
        case Bool => String.format("(declare-fun %s%s () %s)", vName, "##UNPRIMED##", "Bool")
        case _ => throw new NotImplementedException
      }

      case BooleanConstant(value) => String.format(" %s ", value.toString)

      case AndExpression(a, b) => String.format("(and %s %s)", translate(a), translate(b))

      case OrExpression(a, b) => String.format("(or %s %s )", translate(a), translate(b))

      case ImpliesExpression(a, b) => String.format("(=> %s %s )", translate(a), translate(b))

      // The biimplication becomes two implications, so each operand is translated and emitted
      // twice and nested biimplications grow the output quickly.
      case BiimpliesExpression(a, b) => String.format("(and (=> %s %s ) (=> %s %s ))", translate(b), translate(a), translate(a), translate(b))

      case ConstantIntegerExpression(int) => String.format(" %s ", int)

      case ConstantDoubleExpression(double) => String.format(" %s ", double.toString)

      // A primed identifier refers to the following step's value, so it gets the marker that the
      // instantiate methods map to the next suffix.
      case IdentifierExpression(name, isPrimed) =>
        if (isPrimed) String.format(" %s%s ", name, "##PRIMED##") else String.format(" %s%s ", name, "##UNPRIMED##")

      case AddExpression(a, b) => String.format("(+ %s %s )", translate(a), translate(b))

      case SubExpression(a, b) => String.format("(- %s %s )", translate(a), translate(b))

      case MultExpression(a, b) => String.format("(* %s %s )", translate(a), translate(b))

      case DivExpression(a, b) => String.format("(/ %s %s )", translate(a), translate(b))

      case EqualsExpression(a, b) => String.format("(= %s %s )", translate(a), translate(b))

      case NotEqualsExpression(a ,b) => String.format("(not (= %s %s ))", translate(a), translate(b))

      case GreaterEqualsExpression(a, b) => String.format("(>= %s %s )", translate(a), translate(b))

      case LessEqualsExpression(a, b) => String.format("(<= %s %s )", translate(a), translate(b))

      case GreaterExpression(a, b) => String.format("(> %s %s )", translate(a), translate(b))

      case LessExpression(a, b) => String.format("(< %s %s )", translate(a), translate(b))

      case NegateExpression(a) => String.format("(- %s )", translate(a))

      case NotExpression(b) => String.format("(not %s )", translate(b))

      case _ => throw new NotImplementedException
    }

  }

  def instantiateSmtString(ast: AST, i: Int): String = {
    // With i = 3, x##UNPRIMED## becomes x_3 and x##PRIMED## becomes x_4, linking step 3 to step 4.
    translate(ast).replaceAll("##UNPRIMED##", "_" + i).replaceAll("##PRIMED##", "_" + (i + 1))
  }

  def instantiateSmtStringWithTime(ast: AST, i: Int): String = {
    // With i = 3, unprimed x becomes x_t_3 while primed x becomes x_4, so the formula runs from
    // the timed copy to the next step.
    translate(ast).replaceAll("##UNPRIMED##", "_t_" + i).replaceAll("##PRIMED##", "_" + (i + 1))
  }

  def instantiateSmtStringTimeStep(ast: AST, i: Int): String = {
    // With i = 3, unprimed x becomes x_3 and primed x becomes x_t_3, linking a step to its timed
    // copy.
    translate(ast).replaceAll("##UNPRIMED##", "_" + i).replaceAll("##PRIMED##", "_t_" + i)
  }

  def instantiateVarDeclSmtString(i: Int, symbolTable: SymbolTable): String = {
    getSMTVariableDeclaration(symbolTable).replaceAll("##UNPRIMED##", "_" + i)
  }

  /**
   * If the symbol table is empty, the result is just "(and ) ".
   */
  def newTestPurposeAssertion(i: Int, symbolTable: SymbolTable): String = {
    String.format("(and %s) ", getAssertion(i, symbolTable))
  }

  def instantiateVarDeclSmtStringWithTime(i: Int, symbolTable: SymbolTable): String = {
    // Declares both x_i and x_t_i for each variable, plus a Real timestep_i, so that formulas from
    // the WithTime and TimeStep methods only use declared names.
    getSMTVariableDeclaration(symbolTable).replaceAll("##UNPRIMED##", "_" + i) +
      getSMTVariableDeclaration(symbolTable).replaceAll("##UNPRIMED##", "_t_" + i) +
      String.format("(declare-fun timestep_%s () Real)", i.toString)
  }

  private def getSMTVariableDeclaration(symbolTable: SymbolTable): String = {
    symbolTable.varMap.map(e => {
      val ident = e._1
      val typ = e._2._1

      // Numeric variables get an upper bound of 5000000 but no lower bound.
      val varDeclMapping = (decl: String, max: String) => String.format("(declare-fun %s%s () %s)", ident, "##UNPRIMED##", decl) +
        String.format(" (assert (<= %s%s %s))", ident, "##UNPRIMED##", max)

      // Types other than Int, Double and Bool match no case and raise a MatchError.
      typ match {
        case Int => varDeclMapping("Int", "5000000")
        case Double => varDeclMapping("Real", "5000000.0")
        // A Bool gets a companion constant named with the StrangeConstruct suffix, asserted equal
        // to it, and no bound.
        case Bool => String.format("(declare-fun %s%s () %s)", ident, "##UNPRIMED##", "Bool") +
          String.format("(declare-fun %s%s () %s)", ident + "StrangeConstruct", "##UNPRIMED##", "Bool") +
          String.format(" (assert(= %s%s %s))", ident, "##UNPRIMED##", ident + "StrangeConstruct##UNPRIMED##")
      }
    }).foldLeft("")(_ + _)
  }

  private def getAssertion(i: Int, symbolTable: SymbolTable): String = {
    symbolTable.varMap.map(e => {
      val ident = e._1
      val c = e._2._2

      // With i = 2 for input x this gives (= x_2 x_10000) (= x_3 x_10001), pinning two consecutive
      // steps to fixed copies.
      val assertion = (a: String, b: String) => String.format(" (= %s_%s %s_10000)", ident, a, ident) +
        String.format(" (= %s_%s %s_10001)", ident, b, ident)

      c match {
        // Internal and output variables pin only step i to the _10000 copy.
        case Internal => String.format(" (= %s_%s %s_10000)", ident, i.toString, ident)
        case Output => String.format(" (= %s_%s %s_10000)", ident, i.toString, ident)
        case Input => assertion(i.toString, (i + 1).toString)
      }
    }).foldLeft("")(_ + _)
  }

}
