/*
 * For a variable name v, finds implications in a contract or expression tree whose consequent
 * ControllableFinder.findCtr accepts, and builds a Boolean expression out of their antecedents.
 * containsImplication answers yes or no. getImplicationRestriction rebuilds the tree into
 * antecedents, and at each binary node it asks containsImplication which children to descend into.
 * getImplicationRestrictionWrapper guards the builder and returns true when the search finds
 * nothing. Qualifying implications in sibling branches are joined with Or, and nested ones are
 * joined with And.
 */
package at.ac.welrenix.conjunctive.translation

import sun.reflect.generics.reflectiveObjects.NotImplementedException

object restrictionFinder {

  // Whether t contains an implication whose right side ControllableFinder.findCtr accepts for v
  def containsImplication(t : AST, v : String) : Boolean = {
    // The search is a depth-first walk. Each binary case searches the left operand first and
    // searches the right operand only when the left gives false, so the first hit ends that
    // branch. Node kinds not listed throw NotImplementedException.
    t match {
      // Only the design is searched, never reqs. Likewise only the guarantee of a Design is
      // searched, never its assumption.
      case Contract(reqs, design) => containsImplication(design, v)
      case Design(assumption, guarantee) => containsImplication(guarantee, v)
      case Guarantee(t) => containsImplication(t, v)
      case BooleanConstant(b) => false
      case AndExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case OrExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      // Here the consequent b is tested with findCtr, not searched. When findCtr rejects b, only
      // the antecedent a is searched further, so an implication nested inside a rejected
      // consequent is not found.
      case ImpliesExpression(a, b) => ControllableFinder.findCtr(b, v) match {
          case false => containsImplication(a, v)
          case true => true
      }
      // A biimplication stops the search at once: neither side is visited, even if it contains a
      // qualifying implication.
      case BiimpliesExpression(a, b) => false
      case ConstantIntegerExpression(d) => false
      case ConstantDoubleExpression(d) => false
      // Identifiers are leaves, so both values of the flag give false.
      case IdentifierExpression(_, true) => false
      case IdentifierExpression(_, false) => false
      case AddExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case SubExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case MultExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case DivExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case EqualsExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case NotEqualsExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case GreaterEqualsExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case LessEqualsExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case GreaterExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      case LessExpression(a, b) => containsImplication(a, v) match {
        case false => containsImplication(b, v)
        case true => true
      }
      // Unary arithmetic and logical negation are both transparent: the search simply passes
      // through to the operand.
      case NegateExpression(a) => containsImplication(a, v)
      case NotExpression(b) => containsImplication(b, v)
      case _ => throw new NotImplementedException
    }
  }

  /**
   * When no qualifying implication exists, the result is true, which leaves a conjunction
   * unchanged. Otherwise the antecedents are collected. For example, with t = And(Implies(p, x),
   * q) and findCtr(x, v) true, the search hits on the left, the (true, false) branch descends into
   * Implies(p, x), and the result is p.
   */
  def getImplicationRestrictionWrapper(t : Expression, v : String) : Expression = {
    containsImplication(t, v) match {
      case false => BooleanConstant(true)
      case true => getImplicationRestriction(t, v)
    }
  }

  // Collects the antecedents of the implications found by containsImplication
  def getImplicationRestriction(t : Expression, v : String) : Expression = {
    // Each binary case decides which children to rebuild by calling containsImplication on both of
    // them. A child without a qualifying implication contributes nothing. Two qualifying children
    // are joined with Or; for example, Or(Implies(p, x), Implies(r, y)) with both consequents
    // accepted gives Or(p, r).
    t match {
      // Guarantee is unwrapped here, but Contract and Design are not matched in this method and
      // fall through to the exception.
      case Guarantee(t) => getImplicationRestriction(t, v)
      // A constant is returned unchanged. The wrapper never reaches this case directly, because
      // containsImplication yields false for a constant.
      case BooleanConstant(b) => BooleanConstant(b)
      case AndExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        // When neither side holds a qualifying implication, the node is false. This is reached
        // only if the method is called without the wrapper's check, or from a parent whose own
        // check passed.
        case _ => BooleanConstant(false)
      }
      case OrExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      // A qualifying implication yields its antecedent a. If its consequent also holds a
      // qualifying implication, the nested restriction is conjoined as And(a, restriction of b).
      // An implication that does not qualify yields the restriction of its antecedent, where
      // containsImplication searches further.
      case ImpliesExpression(a, b) => ControllableFinder.findCtr(b, v) match {
        case true => containsImplication(b, v) match {
          case true => AndExpression(a,  getImplicationRestriction(b, v))
          case false => a
        }
        case false => getImplicationRestriction(a, v)
      }
      // Here the children are checked with containsImplication, unlike in that method, which stops
      // at a biimplication. Called through the wrapper, a top-level biimplication is never
      // reached, since the wrapper returns true first.
      case BiimpliesExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      // Numeric constants and identifiers hold no implication, so each becomes false, the same as
      // a binary node with no qualifying side.
      case ConstantIntegerExpression(d) => BooleanConstant(false)
      case ConstantDoubleExpression(d) => BooleanConstant(false)
      case IdentifierExpression(_, true) => BooleanConstant(false)
      case IdentifierExpression(_, false) => BooleanConstant(false)
      case AddExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case SubExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case MultExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case DivExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case EqualsExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case NotEqualsExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case GreaterEqualsExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case LessEqualsExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case GreaterExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      case LessExpression(a, b) => (containsImplication(a, v), containsImplication(b, v)) match {
        case (true, true) => OrExpression(getImplicationRestriction(a, v), getImplicationRestriction(b, v))
        case (true, false) => getImplicationRestriction(a, v)
        case (false, true) => getImplicationRestriction(b, v)
        case _ => BooleanConstant(false)
      }
      // Negation does not alter the result: the antecedents collected under a negation are
      // returned as they are, not negated.
      case NegateExpression(a) => getImplicationRestriction(a, v)
      case NotExpression(b) => getImplicationRestriction(b, v)
      // Every kind not listed, including Contract and Design, throws NotImplementedException.
      case _ => throw new NotImplementedException
    }
  }
}
