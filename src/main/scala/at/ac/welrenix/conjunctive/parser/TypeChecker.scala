/*
 * Checks a parsed contract interface for well-typedness and reports the first problem by throwing,
 * returning nothing on success. typeCheck walks the tree top-down: an Interface builds a
 * SymbolTable from its input, output and internal variables plus its requirement names, then hands
 * that table to its init constraint and to each contract. Contracts, designs, assumptions and
 * guarantees pass the table down to their expressions. At each operator node typeCheck asks
 * getType for the operand types, then recurses into the operands. getType infers Bool, Int or
 * Double bottom-up and throws on unknown identifiers or mixed operand types.
 */
package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation._

object TypeChecker {

  /**
   * Returns Unit and signals failure only by exception. The symbol table is Some only below an
   * Interface, so callers should start here with the whole Interface. Expression branches call
   * symbolTable.get, which throws NoSuchElementException on None.
   */
  def typeCheck(t: AST, symbolTable: Option[SymbolTable], inAssumption: Boolean): Unit = t match {

    case Interface((req, inp, out, int), init, contracts) => {
      val inp_ = inp.map(v => v.ident -> (v.type_, Input))
      val out_ = out.map(v => v.ident -> (v.type_, Output))
      val int_ = int.map(v => v.ident -> (v.type_, Internal))
      // union on Lists concatenates in order and toMap keeps the last pair per key. If x is
      // declared as input Int and again as output Bool, the table holds x -> (Bool, Output).
      val vars: List[(String, (Type, Controllability))] = inp_.union(out_).union(int_)

      // This local shadows the parameter of the same name. Requirements are kept as a set of
      // identifiers only, with no type.
      val symbolTable = new SymbolTable(vars.toMap, req.map(r => r.ident).toSet)

      typeCheck(init, Some(symbolTable), false)
      contracts.foreach(c => typeCheck(c, Some(symbolTable), false))
    }

    // A contract needs the table built by an enclosing Interface. Reaching it with None throws a
    // bare Exception with no message.
    case Contract(req, des) => {
      if (symbolTable.isEmpty)
        throw new Exception()

      // Each requirement named by the contract must be one of the requirement identifiers declared
      // on the interface.
      req.foreach(r => {
        if (!symbolTable.get.isRequirement(r.ident)) {
          throw new TypeCheckException("undefined requirement: " + r.ident, t)
        }
      })

      typeCheck(des, symbolTable, false)
    }

    // This is the one place the flag is set to true: the assumption side is checked with true and
    // the guarantee side with false.
    case Design(ass, guar) => {
      typeCheck(ass, symbolTable, true)
      typeCheck(guar, symbolTable, false)
    }

    case InitConstraint(exp) =>
      typeCheck(exp, symbolTable, false)

    // Guarantee and Assumption forward whatever flag they received rather than choosing one.
    case Guarantee(exp) =>
      typeCheck(exp, symbolTable, inAssumption)

    case Assumption(exp) =>
      typeCheck(exp, symbolTable, inAssumption)

    // TODO check duplicate ids
    case VarDecl(ident, type_) => {
    }

    // TODO extract !(BooleanConstant _) into separate method
    case BooleanConstant(_) => // nothing to do

    case AndExpression(left,
    right) =>

      // getType already walks each operand completely, and the recursive typeCheck then walks it
      // again, so nested subtrees are visited once per enclosing level. An unresolved identifier
      // inside an operand throws from getType before the recursion starts.
      if (getType(left, symbolTable.get) == Bool && getType(right, symbolTable.get) == Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case OrExpression(left, right) =>
      if (getType(left, symbolTable.get) == Bool && getType(right, symbolTable.get) == Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case ImpliesExpression(left, right) =>
      if (getType(left, symbolTable.get) == Bool && getType(right, symbolTable.get) == Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case BiimpliesExpression(left, right) =>
      if (getType(left, symbolTable.get) == Bool && getType(right, symbolTable.get) == Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case ConstantIntegerExpression(i) => // nothing to do

    case ConstantDoubleExpression(i: Double) => // nothing to do

    case AddExpression(left, right) =>

      // Only non-Bool operands are required here; the Int versus Double check sits in getType for
      // AddExpression. With x an Int, x + 1.5 passes this branch on its own. (x + 1.5) >= 2 fails,
      // because the comparison calls getType on the addition, which throws "incompatible types for
      // add".
      if (getType(left, symbolTable.get) != Bool && getType(right, symbolTable.get) != Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is not defined for bools", t)
      }

    case SubExpression(left, right) =>
      if (getType(left, symbolTable.get) != Bool && getType(right, symbolTable.get) != Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case MultExpression(left, right) =>
      if (getType(left, symbolTable.get) != Bool && getType(right, symbolTable.get) != Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new Exception()
      }

    case DivExpression(left, right) =>
      if (getType(left, symbolTable.get) != Bool && getType(right, symbolTable.get) != Bool) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("", t)
      }

    // Any type is allowed as long as both sides match, so Bool == Bool passes, while Int == Double
    // throws this message.
    case EqualsExpression(left, right) =>
      // TODO abstract relational epxressions
      if (getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("LHS and RHS of Equals Expression need to have the same type" + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable.get)+ ", Type 2 = " + getType(right, symbolTable.get), t)
      }

    case NotEqualsExpression(left, right) =>
      if (getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("LHS and RHS of NotEquals Expression need to have the same type", t)
      }

    case GreaterEqualsExpression(left,
    right) =>
      // The ordering comparisons reject Bool operands and, as getType does, operands of two types.
      if (getType(left, symbolTable.get) != Bool && getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is only defined for integers", t)
      }

    case LessEqualsExpression(left,
    right) =>
      if (getType(left, symbolTable.get) != Bool && getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is only defined for integers", t)
      }

    case GreaterExpression(left,
    right) =>
      if (getType(left, symbolTable.get) != Bool && getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is only defined for integers", t)
      }

    case LessExpression(left,
    right) =>
      if (getType(left, symbolTable.get) != Bool && getType(left, symbolTable.get) == getType(right, symbolTable.get)) {
        typeCheck(left, symbolTable, inAssumption)
        typeCheck(right, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is only defined for integers", t)
      }

    // Unary minus accepts Int or Double operands. getType returns the operand's type unchanged, so
    // -x has x's type.
    case NegateExpression(exp) =>
      if (getType(exp, symbolTable.get) != Bool) {
        typeCheck(exp, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("arithmetic expression is only defined for integers", t)
      }

    case NotExpression(exp) =>
      if (getType(exp, symbolTable.get) == Bool) {
        typeCheck(exp, symbolTable, inAssumption)
      } else {
        throw new TypeCheckException("boolean expression is only defined for bools", t)
      }

    // This branch checks existence only. The declared type is used when a parent calls getType on
    // the identifier.
    case IdentifierExpression(name, _) => {
      if (!symbolTable.get.isVariable(name)) {
        throw new TypeCheckException("Unresolved Identifier: " + name, t)
      }
    }

    // VarDecl and BooleanConstant are matched above, so they never reach this case. Any AST class
    // not listed here does, and it throws.
    case _ =>
      throw new TypeCheckException("type checking for expressions of this class is not supported yet", t)

  }

  /**
   * Computes the type bottom-up without checking operand kinds beyond equality. Connectives and
   * comparisons return Bool without inspecting their operands' types beyond the equality tests
   * below.
   */
  def getType(t: Expression, symbolTable: SymbolTable): Type = t match {

    // The logical connectives return Bool without typing their operands. Those operands are
    // checked when typeCheck recurses into them.
    case BooleanConstant(_) => Bool

    case OrExpression(left: Expression, right: Expression) =>
      Bool

    case AndExpression(left: Expression, right: Expression) =>
      Bool

    case ImpliesExpression(left: Expression, right: Expression) =>
      Bool

    case BiimpliesExpression(left: Expression, right: Expression) =>
      Bool

    case ConstantIntegerExpression(i: Integer) => Int

    case ConstantDoubleExpression(i: Double) => Double

    // Looks up the declared type; an undeclared name throws here, before typeCheck's own
    // identifier branch is reached.
    case IdentifierExpression(s: String, _) => {
      if (symbolTable.isVariable(s)) {
        symbolTable.getType(s)
      } else {
        throw new TypeCheckException("Unresolved Identifier: " + s, t)
      }
    }

    // Arithmetic keeps its operand type when both sides agree: 1 + 2 gives Int and 1.0 + 2.0 gives
    // Double. 1 + 2.0 throws with both types in the message.
    case AddExpression(left: Expression, right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        getType(left, symbolTable)
      } else {
        throw new TypeCheckException("incompatible types for add expresssion: " + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable)+ ", Type 2 = " + getType(right, symbolTable), t)
      }

    case SubExpression(left: Expression, right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        getType(left, symbolTable)
      } else {
        throw new TypeCheckException("incompatible types for sub expresssion: " + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable)+ ", Type 2 = " + getType(right, symbolTable), t)
      }

    case MultExpression(left: Expression, right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        getType(left, symbolTable)
      } else {
        throw new TypeCheckException("incompatible types for mult expresssion: " + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable)+ ", Type 2 = " + getType(right, symbolTable), t)
      }

    case DivExpression(left: Expression, right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        getType(left, symbolTable)
      } else {
        throw new TypeCheckException("incompatible types for div expresssion: " + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable)+ ", Type 2 = " + getType(right, symbolTable), t)
      }

    // Comparisons yield Bool once both sides share a type. Here that includes two Bool operands,
    // which typeCheck's ordering branches reject.
    case EqualsExpression(left: Expression, right: Expression) => {
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for equals expresssion: " + PrettyPrinter.prettyPrint(t) + "\n Type 1 = " + getType(left, symbolTable)+ ", Type 2 = " + getType(right, symbolTable), t)
      }
    }

    case NotEqualsExpression(left: Expression,
    right: Expression) => {
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for not-equals expresssion: " + PrettyPrinter.prettyPrint(t), t)
      }
    }

    case GreaterEqualsExpression(left: Expression,
    right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for greatereq expresssion: " + PrettyPrinter.prettyPrint(t), t)
      }

    case LessEqualsExpression(left: Expression,
    right: Expression) => {
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for lesseq expresssion: " + PrettyPrinter.prettyPrint(t), t)
      }
    }

    case GreaterExpression(left: Expression,
    right: Expression) => {
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for greater expresssion: " + PrettyPrinter.prettyPrint(t), t)
      }
    }

    case LessExpression(left: Expression,
    right: Expression) =>
      val type1 = getType(left, symbolTable)
      val type2 = getType(right, symbolTable)
      if (type1 == type2) {
        Bool
      } else {
        throw new TypeCheckException("incompatible types for less expresssion: " + PrettyPrinter.prettyPrint(t), t)
      }

    // NotExpression returns Bool regardless of its operand. The operand is checked to be Bool only
    // in typeCheck.
    case NotExpression(exp: Expression) =>
      Bool

    // The operand type passes through unchanged, so here -true would be Bool. typeCheck's
    // NegateExpression branch is what refuses it.
    case NegateExpression(exp: Expression) =>
      getType(exp, symbolTable)

    // Reports the runtime class name so an unsupported node kind can be identified from the
    // message alone.
    case _ =>
      throw new TypeCheckException("determining type for expressions of class " + t.getClass.toString + " is not supported yet", t)
  }

}

/**
 * Extends RuntimeException, so it propagates out of typeCheck and getType without throws clauses.
 * The message passed to the superclass is the only detail callers can read.
 */
class TypeCheckException(msg: String, astElement: AST) extends RuntimeException(msg) {}
