/*
 * Renders the translation AST back into source-like text by recursive pattern matching, with one
 * case per node type. Every binary, negation and not node is wrapped in parentheses, so the output
 * reads the same regardless of operator precedence. An interface prints its four declaration
 * lists, then its init constraint, then each contract on its own line. The HTML variant reuses the
 * plain text for the GUI, and unsupported nodes or types raise a RuntimeException.
 */
package at.ac.welrenix.conjunctive.parser

import at.ac.welrenix.conjunctive.translation._

object PrettyPrinter {
  def prettyPrint(t: AST): String = t match {
      // Empty declaration lists print nothing after their keyword, but the contract list goes
      // through an unguarded reduceLeft, so an interface with no contracts throws; with req r1, r2
      // the header starts "req r1, r2 input ".
      case Interface((req, inp, out, int), initConstraint, contracts) => {
        "req " + { if(req.isEmpty) "" else req.map(prettyPrint).reduceLeft(_ + ", " + _)} +
        " input " + { if(inp.isEmpty) "" else inp.map(prettyPrint).reduceLeft(_ + ", " + _)} +
        " output " + { if(out.isEmpty) "" else out.map(prettyPrint).reduceLeft(_ + ", " + _)} +
        " internal " + { if(int.isEmpty) "" else int.map(prettyPrint).reduceLeft(_ + ", " + _)} + 
        " end\n" + prettyPrint(initConstraint) + "\n" + contracts.map(prettyPrint).reduceLeft(_ + "\n" + _)
      }
      
      // A contract with requirements r1 and r2 prints as "{r1, r2} assume ... guarantee ...", and
      // with none as "{} assume ...".
      case Contract(req, design) => {
        "{" + { if(req.isEmpty) "" else req.map(prettyPrint).reduceLeft(_ + ", " + _)} + "} " + prettyPrint(design)
      } 
      
      case Design(ass, guar) => {
        "assume " + prettyPrint(ass) + " guarantee " + prettyPrint(guar)
      }
      
      // These wrapper nodes add no text of their own.
      case InitConstraint(t) => prettyPrint(t)
      case Guarantee(t) => prettyPrint(t)
      case Assumption(t) => prettyPrint(t)
      
      case ReqDecl(ident: String) => ident
      
      // Only Int and Bool declarations are printable; any other type throws.
      case VarDecl(ident: String, tp: Type) => tp match {
        case Int => ident + " : int"
        case Bool => ident + " : bool"
        case _ => throw new RuntimeException("Invalid Term: " + t)
      }

      case BooleanConstant(b) => b.toString
      // Nested nodes keep their grouping, so And(a, Or(b, c)) prints as "(a and (b or c))".
      case AndExpression(a, b) => "(" + prettyPrint(a) + " and " + prettyPrint(b) + ")"
      case OrExpression(a, b) => "(" + prettyPrint(a) + " or " + prettyPrint(b) + ")"
      case ImpliesExpression(a, b) => "(" + prettyPrint(a) + " => " + prettyPrint(b) + ")"
      case BiimpliesExpression(a, b) => "(" + prettyPrint(a) + " <=> " + prettyPrint(b) + ")"

      case ConstantIntegerExpression(i) => i.toString
      case ConstantDoubleExpression(i) => i.toString
      // A primed identifier x prints as x'.
      case IdentifierExpression(ident, primed) => if (primed) ident + "\'" else ident
      case AddExpression(a, b) => "(" + prettyPrint(a) + " + " + prettyPrint(b) + ")"
      case SubExpression(a, b) => "(" + prettyPrint(a) + " - " + prettyPrint(b) + ")"
      case MultExpression(a, b) => "(" + prettyPrint(a) + " * " + prettyPrint(b) + ")"
      case DivExpression(a, b) => "(" + prettyPrint(a) + " div " + prettyPrint(b) + ")"
      case EqualsExpression(a, b) => "(" + prettyPrint(a) + " = " + prettyPrint(b) + ")"
      case NotEqualsExpression(a, b) => "(" + prettyPrint(a) + " <> " + prettyPrint(b) + ")"
      case GreaterEqualsExpression(a, b) => "(" + prettyPrint(a) + " >= " + prettyPrint(b) + ")"
      case LessEqualsExpression(a, b) => "(" + prettyPrint(a) + " <= " + prettyPrint(b) + ")"
      case GreaterExpression(a, b) => "(" + prettyPrint(a) + " > " + prettyPrint(b) + ")"
      case LessExpression(a, b) => "(" + prettyPrint(a) + " < " + prettyPrint(b) + ")"
      
      
      
      // Arithmetic negation; boolean negation is the NotExpression case.
      case NegateExpression(a) => "(-" + prettyPrint(a) + ")"

      case NotExpression(b) => "(not " + prettyPrint(b) + ")"

      case _ => throw new RuntimeException("Invalid Term: " + t)
    }

  // A contract as the GUI lists it. Angle brackets are escaped before the font and br tags are
  // inserted, which keeps those tags unescaped.
  def prettyPrintHtml(c: Contract): String = "<html>" + prettyPrint(c)
    .replaceAll("<", "&lt")
    .replaceAll(">", "&gt")
    .replaceAll("assume", "<font color = blue>assume</font>")
    .replaceAll("guarantee", "<br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color = purple>guarantee</font>") +
    "</html>"
}
