/*
 * Defines the immutable syntax tree for interface specifications as case classes. An Interface
 * holds a tuple of four declaration lists, an init constraint and a list of contracts. Each
 * Contract pairs requirement declarations with a Design made of an assumption and a guarantee.
 * Expressions nest through unary and binary operator nodes down to constant and identifier leaves.
 */
package at.ac.welrenix.conjunctive.translation

import at.ac.welrenix.conjunctive.parser.Type

/**
 * Not sealed, so subclasses may be defined in other files and matches on it get no exhaustiveness
 * check.
 */
abstract class AST

/**
 * Operator nodes hold their operands as Expression, so a + b > 3 becomes
 * GreaterExpression(AddExpression(IdentifierExpression("a", false), IdentifierExpression("b",
 * false)), ConstantIntegerExpression(3)).
 */
abstract class Expression extends AST

//[Interface]
//  {ReqDecl}
//  {VarDecl}
//  InitConstraint
//  Contract
case class Interface(varDeclBlock: (List[ReqDecl], List[VarDecl], List[VarDecl], List[VarDecl]), initConstraint: InitConstraint, contracts: List[Contract]) extends AST

// ident
case class ReqDecl(ident: String) extends AST

// ident : Type
case class VarDecl(ident: String, type_ : Type) extends AST

// init Expression
case class InitConstraint(t: Expression) extends AST

// {ReqDecl} Design
case class Contract(reqs: List[ReqDecl], design: Design) extends AST

// assume Expression
case class Assumption(t: Expression) extends AST

// Assumption Guarantee
case class Design(assumption: Assumption, guarantee: Guarantee) extends AST

// guarantee Expression
case class Guarantee(t: Expression) extends Expression

// Expression1 || Expression2
case class OrExpression(a: Expression, b: Expression) extends Expression

//  Expression1 & Expression2
case class AndExpression(a: Expression, b: Expression) extends Expression

//  Expression1 -> Expression2
case class ImpliesExpression(a: Expression, b: Expression) extends Expression

//  Expression1 <-> Expression2
case class BiimpliesExpression(a: Expression, b: Expression) extends Expression

//  ! Expression
case class NotExpression(b: Expression) extends Expression

// Expression1 = Expression2
case class EqualsExpression(a: Expression, b: Expression) extends Expression

// Expression1 != Expression2
case class NotEqualsExpression(a: Expression, b: Expression) extends Expression

// Expression1 > Expression2
case class GreaterExpression(a: Expression, b: Expression) extends Expression

// Expression1 >= Expression2
case class GreaterEqualsExpression(a: Expression, b: Expression) extends Expression

// Expression1 < Expression2
case class LessExpression(a: Expression, b: Expression) extends Expression

// Expression1 <= Expression2
case class LessEqualsExpression(a: Expression, b: Expression) extends Expression

// Expression1 + Expression2
case class AddExpression(a: Expression, b: Expression) extends Expression

// Expression1 - Expression2
case class SubExpression(a: Expression, b: Expression) extends Expression

// -Expression1
case class NegateExpression(a: Expression) extends Expression

// Expression1 * Expression2
case class MultExpression(a: Expression, b: Expression) extends Expression

// Expression1 / Expression2
case class DivExpression(a: Expression, b: Expression) extends Expression

// Constant
case class ConstantIntegerExpression(i: java.lang.Integer) extends Expression

/**
 * Holds a primitive Double, while the integer node holds a boxed java.lang.Integer that can be
 * null.
 */
case class ConstantDoubleExpression(i: Double) extends Expression

case class BooleanConstant(b: Boolean) extends Expression

/**
 * Case-class equality includes the flag, so IdentifierExpression("x", true) and
 * IdentifierExpression("x", false) are unequal.
 */
case class IdentifierExpression(ident: String, isPrimed: Boolean) extends Expression
