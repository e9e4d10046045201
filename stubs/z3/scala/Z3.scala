/*
 * Replacement for the Scala binding of Z3 (package z3.scala), which no registry serves.
 * It offers only the members this project calls and hands the work on to the served Z3
 * (tools.aqua:z3-turnkey, package com.microsoft.z3).
 *
 * All Z3Contexts share one native Z3 context. Each Z3Context keeps its own stack of scopes
 * (the formulas asserted in each scope), and every checkAndGetModel runs a fresh,
 * non-incremental Z3 solver over the formulas of all scopes: Z3's incremental mode is far
 * too slow for the quantified formulas of the consistency check.
 */
package z3.scala

import com.microsoft.z3.{BoolExpr, Context, Expr, FuncDecl, Global, Quantifier, RatNum, Status}
import com.microsoft.z3.enumerations.Z3_decl_kind

/** Settings handed on to Z3, under the names Z3 takes today. */
class Z3Config(params: (String, Any)*) {
  private var values: Map[String, String] = params.map(p => p._1 -> p._2.toString).toMap

  def setParamValue(name: String, value: String): Z3Config = {
    values += name -> value
    this
  }

  private[scala] def isSet(currentName: String): Boolean =
    values.exists(v => Z3Config.currentName(v._1) == currentName && v._2 == "true")

  private[scala] def apply(): Unit =
    values.foreach { case (name, value) => Global.setParameter(Z3Config.currentName(name), value) }
}

object Z3Config {
  private val renamed = Map("model_completion" -> "model.completion")

  def currentName(name: String): String = {
    val lower = name.toLowerCase
    renamed.getOrElse(lower, lower)
  }
}

/** Prints as SMT-LIB text, so a negative number reads (- 5); a fraction reads 3/4, as Z3 writes its numerals. */
class Z3AST(val expr: Expr[_]) {
  override def toString: String = expr match {
    case fraction: RatNum => fraction.toString
    case _ => expr.getSExpr
  }
}

class Z3FuncDecl(decl: FuncDecl[_]) {
  def getName: String = decl.getName.toString
}

/** The values of a model's constants; with model completion, of every constant of the checked formulas. */
class Z3Model(interpretations: Seq[(Z3FuncDecl, Z3AST)]) {
  def getModelConstantInterpretations(): Seq[(Z3FuncDecl, Z3AST)] = interpretations

  override def toString: String = interpretations.map(i => i._1.getName + " = " + i._2).mkString(", ")
}

class Z3Context(config: Z3Config) {
  private val ctx = Z3Context.shared(config)
  // the innermost scope first; the last one is the base scope, which is never popped
  private var scopes: List[List[BoolExpr]] = List(Nil)

  def push(): Unit = scopes = Nil :: scopes

  def pop(n: Int = 1): Unit = {
    require(n < scopes.size, "cannot pop " + n + " of " + (scopes.size - 1) + " scopes")
    scopes = scopes.drop(n)
  }

  def assertCnstr(ast: Z3AST): Unit =
    scopes = (ast.expr.asInstanceOf[BoolExpr] :: scopes.head) :: scopes.tail

  /** The conjunction of the assertions of an SMT-LIB 2 text that declares its own constants. */
  def parseSMTLIB2String(text: String): Z3AST = ctx.synchronized {
    new Z3AST(ctx.mkAnd(ctx.parseSMTLIB2String(text, null, null, null, null): _*))
  }

  def checkAndGetModel(): (Option[Boolean], Z3Model) = ctx.synchronized {
    val solver = ctx.mkSolver()
    val formulas = scopes.reverse.flatten
    formulas.foreach(f => solver.add(f))
    solver.check() match {
      case Status.SATISFIABLE =>
        val model = solver.getModel
        val completion = config.isSet("model.completion")
        val decls = if (completion) constants(formulas) else model.getConstDecls.toSeq
        (Some(true), new Z3Model(decls.map(d => (new Z3FuncDecl(d), new Z3AST(model.eval(ctx.mkConst(d), completion))))))
      case Status.UNSATISFIABLE => (Some(false), new Z3Model(Nil))
      case _ => (None, new Z3Model(Nil))
    }
  }

  // the uninterpreted constants that occur in the formulas, in the order they are met
  private def constants(formulas: Seq[Expr[_]]): Seq[FuncDecl[_]] = {
    val seen = _root_.scala.collection.mutable.Set[Expr[_]]()
    val found = _root_.scala.collection.mutable.LinkedHashSet[FuncDecl[_]]()
    def visit(e: Expr[_]): Unit = if (seen.add(e)) {
      if (e.isQuantifier) visit(e.asInstanceOf[Quantifier].getBody)
      else if (e.isConst && e.getFuncDecl.getDeclKind == Z3_decl_kind.Z3_OP_UNINTERPRETED) found += e.getFuncDecl
      else if (e.isApp) e.getArgs.foreach(visit)
    }
    formulas.foreach(visit)
    found.toSeq
  }

  /** Simplifies a formula with Z3's ctx-solver-simplify tactic. */
  def simplifyAst(ast: Z3AST): Z3AST = ctx.synchronized {
    val goal = ctx.mkGoal(true, false, false)
    goal.add(ast.expr.asInstanceOf[BoolExpr])
    val formulas = ctx.mkTactic("ctx-solver-simplify").apply(goal).getSubgoals.flatMap(_.getFormulas)
    new Z3AST(if (formulas.length == 1) formulas(0) else ctx.mkAnd(formulas: _*))
  }
}

object Z3Context {
  private var context: Option[Context] = None

  private def shared(config: Z3Config): Context = synchronized {
    config()
    if (context.isEmpty) context = Some(new Context())
    context.get
  }
}
