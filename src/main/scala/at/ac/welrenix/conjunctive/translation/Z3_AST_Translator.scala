/*
 * Every call returns BooleanConstant(false), whatever Z3AST it receives.
 */
package at.ac.welrenix.conjunctive.translation

import z3.scala.Z3AST

object Z3_AST_Translator {
  def translate(z3AST: Z3AST) : Expression = {
    return BooleanConstant(false);
  }
}
