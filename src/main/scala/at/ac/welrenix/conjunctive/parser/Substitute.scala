package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation._

// Replaces identifiers by the values recorded for the given step.
class Substitute(mySymbolTable: SymbolTable, internals_ : List[(Int, String, String)], inputs_ : List[(Int, String, String)], outputs_ : List[(Int, String, String)], step: Int) {
  /**
   * Any node type not listed below ends in an exception instead of being passed through unchanged.
   */
  def substitute(e : Expression) : Expression = e match {
    case BooleanConstant(b) =>
      e
    case AndExpression(a, b) =>
      AndExpression(substitute(a), substitute(b))
    case OrExpression(a, b) =>
      OrExpression(substitute(a), substitute(b))
    case ImpliesExpression(a, b) =>
      ImpliesExpression(substitute(a), substitute(b))
    case BiimpliesExpression(a, b) =>
      BiimpliesExpression(substitute(a), substitute(b))
    case ConstantIntegerExpression(i) =>
      e
    case ConstantDoubleExpression(d) =>
      e
    case IdentifierExpression(name, isPrimed) => {
      val tuple = (mySymbolTable.getType(name), mySymbolTable.getKind(name))
      // Primed names refer to the current step: primed inputs read entries whose step equals step,
      // while primed outputs stay symbolic.
      if (isPrimed) {
        tuple match { 
          case (_, Output) => {
            return IdentifierExpression(name, isPrimed = true)
          }
	  case (Int, Input) => {
	    // Takes the first matching entry; if no entry exists for this step and name, indexing the
	    // empty list throws.
	    return ConstantIntegerExpression(toInt(inputs_.filter(e => e._1 == step && e._2 == name)(0)._3))
	  }
	  case (Double, Input) => {
            return ConstantDoubleExpression(toDouble(inputs_.filter(e => e._1 == step && e._2 == name)(0)._3))
	  }
	  case (Bool, Input) => {
            return BooleanConstant(inputs_.filter(e => e._1 == step && e._2 == name)(0)._3.toBoolean)
	  }
	  case _ =>
        }
      }
      else {
	// Unprimed names refer to the previous step, so entries recorded at step - 1 are read; for
	// example, step 4 reads entries recorded at 3.
	tuple match {
	  case (Int, Output) => {
	    return ConstantIntegerExpression(toInt(outputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3))
	  }
	  case (Double, Output) => {
	    return ConstantDoubleExpression(toDouble(outputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3))
	  }
	  case (Bool, Output) => {
	    return BooleanConstant(outputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3.toBoolean)
	  }
	  case (Int, Input) => {
            println(name)
	    return ConstantIntegerExpression(toInt(inputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3))
	  }
	  case (Double, Input) => {
            println(name)
	    return ConstantDoubleExpression(toDouble(inputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3))
	  }
	  case (Bool, Input) => {
            println(name)
	    return BooleanConstant(inputs_.filter(e => e._1 + 1 == step && e._2 == name)(0)._3.toBoolean)
	  }
	  case _ =>
        }
      }
      // Identifiers whose type and kind match none of the cases above fall through both matches
      // and are kept as they are.
      return IdentifierExpression(name, isPrimed)
    }
    case AddExpression(a, b) =>
      AddExpression(substitute(a), substitute(b))
    case SubExpression(a, b) =>
      SubExpression(substitute(a), substitute(b))
    case MultExpression(a, b) =>
      MultExpression(substitute(a), substitute(b)) 
    case DivExpression(a, b) =>
      DivExpression(substitute(a), substitute(b))
    case EqualsExpression(a, b) =>
      EqualsExpression(substitute(a), substitute(b))
    case NotEqualsExpression(a, b) =>
      NotEqualsExpression(substitute(a), substitute(b))
    case GreaterEqualsExpression(a, b) =>
      GreaterEqualsExpression(substitute(a), substitute(b))
    case LessEqualsExpression(a, b) =>
      LessEqualsExpression(substitute(a), substitute(b))
    case GreaterExpression(a, b) =>
      GreaterExpression(substitute(a), substitute(b))
    case LessExpression(a, b) =>
      LessExpression(substitute(a), substitute(b))
    case NegateExpression(a) =>
      NegateExpression(substitute(a))
    case NotExpression(b) =>
      NotExpression(substitute(b))
    case _ =>
      throw new Exception()
  }
  
  // A negative value recorded as "(- 5)" has its sign and parentheses stripped: substring(3,
  // length - 1) gives "5", which is then negated to -5.
  def toInt(s: String) : Int =
    if (s.startsWith("(-"))
      - s.substring(3, s.length - 1).toInt
    else
      s.toInt
  def toDouble(s: String) : Double =
    if (s.startsWith("(-"))
      - s.substring(3, s.length - 1).toDouble
    else
      s.toDouble
}
