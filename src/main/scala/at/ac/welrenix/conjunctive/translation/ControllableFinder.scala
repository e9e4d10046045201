/*
 * Walks a contract's AST downward from Contract through Design and Guarantee, skipping the
 * environment and assumption parts. It reports whether a given variable appears primed anywhere
 * below. Boolean, arithmetic and comparison nodes search both operands with short-circuit or, and
 * constants yield false. Any node kind not matched throws NotImplementedException.
 */
package at.ac.welrenix.conjunctive.translation

import sun.reflect.generics.reflectiveObjects.NotImplementedException

object ControllableFinder {
  
  // true if the primed variable v occurs in the guarantee part of t
  def findCtr(t: AST, v: String) : Boolean= t match {
     
    case Contract(env, des) =>
      findCtr(des, v)
      
    case Design(ass, gua) =>
      findCtr(gua, v)
    
    case Guarantee(t) =>
      findCtr(t, v)
      
    case BooleanConstant(_) =>
      false

    case AndExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case OrExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case ImpliesExpression(a, b) =>
      // Only the consequent is searched: for "a implies x'" with v = x the result is true, while
      // "x' implies a" gives false.
      findCtr(b, v)
      
    case BiimpliesExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)

    case ConstantIntegerExpression(_) =>
      false
      
    case ConstantDoubleExpression(_) =>
      false
      
    case IdentifierExpression(i, isPrimed) => 
      // An unprimed occurrence of v does not count, and identifiers are compared by exact string
      // equality.
      isPrimed && i.equals(v)
      
    case AddExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case SubExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
    
    case MultExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case DivExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case EqualsExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case NotEqualsExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case GreaterEqualsExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case LessEqualsExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case GreaterExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case LessExpression(a, b) =>
      findCtr(a, v) || findCtr(b, v)
      
    case NegateExpression(a) =>
      findCtr(a, v)
   
    case NotExpression(a) =>
      findCtr(a, v)
      
    case _ => 
      throw new NotImplementedException();
    
  }

}
