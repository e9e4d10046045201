/*
 * Rewrites an expression tree in one top-down pass. It removes boolean identities and folds
 * arithmetic and comparisons whose operands are both numeric literals. Each case tests the
 * children as written and only then recurses into whatever remains. So a reduction that becomes
 * possible only after a child is simplified is not made in the same call:
 * AddExpression(AddExpression(1, 2), 3) becomes AddExpression(3, 3), and a second call gives 6.
 * boolIs is the single test for boolean literals that the guards rely on.
 */
package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation._

object Simplifier {
  /**
   * Case order matters because the first matching guard wins. Within each operator the literal
   * checks come before the equality and generic rules, so AndExpression(true, false) hits the
   * first rule and returns simplify(false), which is false.
   */
  def simplify(e: Expression): Expression = e match {
    case AndExpression(a, b) if boolIs(a, true) => simplify(b)   // (true && a) -> a
    case AndExpression(a, b) if boolIs(b, true) => simplify(a)   // (a && true) -> a
    case AndExpression(a, b) if boolIs(a, false) || boolIs(b, false) => BooleanConstant(false) // (false && a) || (a && false) -> false
    // equals compares the unsimplified children, so subtrees that would only become equal after
    // simplifying are kept as two operands.
    case AndExpression(a, b) if a.equals(b) => simplify(a) // (a && a) -> a
    // Catches the repeat only when it is the inner left operand; ((b && a) && a) falls through to
    // the generic rule below.
    case AndExpression(AndExpression(c, d), b) if c.equals(b) => AndExpression(simplify(c), simplify(d)) //((a && b) && a) -> (a && b)
    case AndExpression(a, b) => AndExpression(simplify(a), simplify(b))

    case OrExpression(a, b) if boolIs(a, false) => simplify(b) // (false || a) -> a
    case OrExpression(a, b) if boolIs(b, false) => simplify(a) // (a || false) -> a
    case OrExpression(a, b) if boolIs(a, true) || boolIs(b, true) => BooleanConstant(true) // (true || a) || (a || true) -> true
    case OrExpression(a, b) if a.equals(b) => simplify(a) // (a || a) -> a
    case OrExpression(a, b) => OrExpression(simplify(a), simplify(b))

    // The false-antecedent test runs first, so (false -> false) yields true rather than the
    // negation built by the next rule.
    case ImpliesExpression(a, _) if boolIs(a, false) => BooleanConstant(true) // (false -> _) -> true
    case ImpliesExpression(a, b) if boolIs(b, false) => NotExpression(a) // (a -> false) -> !a
    case ImpliesExpression(a, b) if boolIs(a, true) => simplify(b) // (true -> a) -> a
    case ImpliesExpression(_, b) if boolIs(b, true) => BooleanConstant(true)  // (a -> true) -> true
    case ImpliesExpression(a, b) if a.equals(b) => BooleanConstant(true) // (a -> a) -> true
    case ImpliesExpression(a, b) => ImpliesExpression(simplify(a), simplify(b))

    case BiimpliesExpression(a, b) if boolIs(a, true) => simplify(b) // (true <-> a) -> a
    case BiimpliesExpression(a, b) if boolIs(b, true) => simplify(a) // (a <-> true) -> a
    // The negation is wrapped before recursing so the NotExpression rule can fold a literal:
    // (false <-> false) becomes simplify(NotExpression(false)), which is true.
    case BiimpliesExpression(a, b) if boolIs(a, false) => simplify(NotExpression(b)) // (false <-> a) -> !a
    case BiimpliesExpression(a, b) if boolIs(b, false) => simplify(NotExpression(a)) // (a <-> false) -> !a
    case BiimpliesExpression(a, b) if a.equals(b) => BooleanConstant(true) // (a <-> a) -> true
    case BiimpliesExpression(a, b) => BiimpliesExpression(simplify(a), simplify(b))

    // Folding happens only when both operands are already numeric literals. An integer mixed with
    // a double produces a double literal, so 1 + 2.5 gives 3.5. The inner patterns reuse the names
    // a and b for the unwrapped numbers, while the fallback uses the outer subtrees.
    case AddExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        ConstantIntegerExpression(a + b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a + b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        ConstantDoubleExpression(a + b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a + b)
      case _ => AddExpression(simplify(a), simplify(b))
    }

    case SubExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        ConstantIntegerExpression(a - b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a - b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        ConstantDoubleExpression(a - b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a - b)
      case _ => SubExpression(simplify(a), simplify(b))
    }

    case MultExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        ConstantIntegerExpression(a * b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a * b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        ConstantDoubleExpression(a * b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a * b)
      case _ => MultExpression(simplify(a), simplify(b))
    }

    // Same scheme as the other arithmetic operators: two integer literals keep an integer result,
    // and any double operand gives a double result.
    case DivExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        ConstantIntegerExpression(a / b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a / b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        ConstantDoubleExpression(a / b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        ConstantDoubleExpression(a / b)
      case _ => DivExpression(simplify(a), simplify(b))
    }

    // Besides numeric pairs, this also folds two boolean literals. A boolean literal on either
    // side acts as identity or negation, so EqualsExpression(false, x) becomes
    // NotExpression(simplify(x)).
    case EqualsExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a == b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a == b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a == b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a == b)
      case (BooleanConstant(a), BooleanConstant(b)) => BooleanConstant(a == b)
      case (a, _) if boolIs(a, true) => simplify(b)
      case (a, _) if boolIs(a, false) => NotExpression(simplify(b))
      case (_, b) if boolIs(b, true) => simplify(a)
      case (_, b) if boolIs(b, false) => NotExpression(simplify(a))
      case _ => EqualsExpression(simplify(a), simplify(b))
    }

    // Boolean-literal operands are handled before the numeric match, so two boolean literals are
    // not folded directly. NotEqualsExpression(true, false) yields NotExpression(false), which a
    // further call turns into true.
    case NotEqualsExpression(a, b) if boolIs(a, true) => NotExpression(simplify(b))
    case NotEqualsExpression(a, b) if boolIs(a, false) => simplify(b)
    case NotEqualsExpression(a, b) if boolIs(b, true) => NotExpression(simplify(a))
    case NotEqualsExpression(a, b) if boolIs(b, false) => simplify(a)
    case NotEqualsExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a != b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a != b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a != b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a != b)
      case _ => NotEqualsExpression(simplify(a), simplify(b))
    }

    // The ordering comparisons fold only numeric literal pairs into a BooleanConstant, so 3 >= 2.5
    // gives true; any other operands are simplified and the node is rebuilt.
    case GreaterEqualsExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a >= b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a >= b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a >= b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a >= b)
      case _ => GreaterEqualsExpression(simplify(a), simplify(b))
    }

    case LessEqualsExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a <= b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a <= b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a <= b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a <= b)
      case _ => LessEqualsExpression(simplify(a), simplify(b))
    }

    case GreaterExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a > b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a > b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a > b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a > b)
      case _ => GreaterExpression(simplify(a), simplify(b))
    }

    case LessExpression(a, b) => (a, b) match {
      case (ConstantIntegerExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a < b)
      case (ConstantIntegerExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a < b)
      case (ConstantDoubleExpression(a), ConstantIntegerExpression(b)) =>
        BooleanConstant(a < b)
      case (ConstantDoubleExpression(a), ConstantDoubleExpression(b)) =>
        BooleanConstant(a < b)
      case _ => LessExpression(simplify(a), simplify(b))
    }

    // Only a direct literal operand is folded; NegateExpression(NegateExpression(x)) keeps both
    // negations and just simplifies x.
    case NegateExpression(a) => a match {
      case ConstantIntegerExpression(a) => ConstantIntegerExpression(-a)
      case ConstantDoubleExpression(a) => ConstantDoubleExpression(-a)
      case _ => NegateExpression(simplify(a))
    }

    // Only a direct boolean literal is flipped; a double negation is kept and its inner operand
    // simplified.
    case NotExpression(b) => b match {
      case BooleanConstant(b) => BooleanConstant(!b)
      case _ => NotExpression(simplify(b))
    }
    // Every other node, including literals and leaves, is returned as is without visiting any
    // children.
    case _ => e
  }

  /**
   * True only for a literal BooleanConstant holding v. Any other expression gives false, even one
   * that would simplify to that value, so the guards react only to children as written.
   */
  private def boolIs(e: Expression, v: Boolean) = e match {
    case BooleanConstant(b) => b == v
    case _ => false
  }
}
