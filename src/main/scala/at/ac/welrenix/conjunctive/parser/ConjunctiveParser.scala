/*
 * Parses a textual interface description into the AST types from the translation package. The
 * input has a declaration block, then a boolean initial constraint, then any number of contracts.
 * Boolean and arithmetic expressions use precedence-climbing helpers (binary, arith) that chain
 * operands with per-level operator parsers. The Parser object holds one shared ConjunctiveParser
 * and wraps its entry rules, either throwing or returning Option.
 */
package at.ac.welrenix.conjunctive.parser

import scala.util.parsing.combinator._
import at.ac.welrenix.conjunctive.translation._

/**
 * Extends JavaTokenParsers, which supplies ident and wholeNumber and implicitly turns the String
 * fields below into literal parsers. Each of those parsers skips the whiteSpace pattern before
 * matching.
 */
class ConjunctiveParser extends JavaTokenParsers {

              // whitespace also covers '%' comments up to the end of the line
              override  protected val whiteSpace = """(\s|%.*)+""".r

              /**
               * These are plain literals with no word-boundary check, unlike the regexes built for
               * true, false and not in bFactor.
               */
              val REQ = "req"
              val INPUT = "input"
              val OUTPUT = "output"
              val INTERNAL = "internal"
              val END = "end"
              val COMMA = ","
              val SEMICOLON = ";"
              val CURLYLEFT = "{"
              val CURLYRIGHT = "}"
              val COLON = ":"
              val INFER = "|-"
              val ASSUME = "assume"
              val GUARANTEE = "guarantee"
              val SKIP = "skip"
              // boolean
              val TRUE = "true"
              val FALSE = "false"
              val GEQUALS = ">="
              val GREATER = ">"
              val LESS = "<"
              val LEQUALS = "<="
              val EQUALS = "="
              val NEQUALS = "<>"
              val PLUS = "+"
              val MINUS = "-"
              val MULT = "*"
              val DIV = "div"
              val MOD = "mod"
              val NOT = "not"
              val ABS = "abs"
              val AND = "and"
              val OR = "or"
              val IMPLIES = "=>"
              val BIIMPLIES = "<=>"
              val PRIME = "'"              
              /**
               * Both capitalisations are accepted, and either one maps to the same Type in
               * vartype.
               */
              val BOOL: this.Parser[String] = "bool"|"Bool"
              val INT: this.Parser[String] = "int"|"Int"
              val CLOCK: this.Parser[String] = "clock"|"Clock"
              val LPAR = "("
              val RPAR = ")"
              
              
					    /**
					     * The constraint between the declaration block and the first contract is a
					     * full bExp. The contracts are repeated until one fails to parse.
					     */
					    def interface: Parser[AST] = varDeclBlock ~ initConstraint ~ rep(contract) ^^ {
                case vb~ic~cl => Interface(vb,ic,cl)
              }
					    /**
					     * For example, "{ r1, r2 } assume a guarantee b" gives
					     * Contract(List(ReqDecl(r1), ReqDecl(r2)), Design(Assumption(a),
					     * Guarantee(b))). The braces may also be empty.
					     */
					    def contract: Parser[Contract]= CURLYLEFT~reqdecls~CURLYRIGHT~design ^^{
                case (l~reqs~r)~d if l.equals(CURLYLEFT) && r.equals(CURLYRIGHT)
                => Contract(reqs,d)
              }
              def varDeclBlock: Parser[(List[ReqDecl],List[VarDecl],List[VarDecl],List[VarDecl])]=
                // The five sections must appear in exactly this order, each followed by its
                // comma-separated list. Any list may be empty, as in "req input output internal
                // end".
                REQ~reqdecls~INPUT~vardecls~OUTPUT~vardecls~INTERNAL~vardecls~END^^{
                            case dummyr~reqdecl~dummyi~inputvars~dummyo~outputvars~dummyin~internalvars~e
                            if e.equals(END) => (reqdecl, inputvars, outputvars, internalvars)
                }
              // repsep returns an empty list when no identifier comes first, so this never fails
              // by itself.
              def reqdecls: Parser[List[ReqDecl]] = repsep(reqdecl,COMMA)
						  def reqdecl: Parser[ReqDecl] = ident ^^{case s => ReqDecl(s)}
						  def vardecls: Parser[List[VarDecl]] = repsep(vardecl,COMMA)
              // For example, "x : int" gives VarDecl("x", Int).
              def vardecl: Parser[VarDecl] = ident~COLON~vartype ^^ { case id~s~vt if s.equals(COLON) => VarDecl(id,vt) }
              // The clock type is represented by the Double type value.
              def vartype: Parser[Type] = BOOL ^^^ Bool | INT ^^^ Int | CLOCK ^^^ Double
              def initConstraint: Parser[InitConstraint] = bExp ^^{case e => InitConstraint(e)}
              // The keywords are discarded. Only the two bExp results are kept.
              def design: Parser[Design] = ASSUME~assumption~GUARANTEE~guarantee ^^{
                case _~a~_~g => Design(a,g)
              }
              def assumption: Parser[Assumption] = bExp ^^{case e => Assumption(e)}
              def guarantee: Parser[Guarantee] = bExp ^^{case e => Guarantee(e)}
  
              /* Boolean expressions */
							def bExp: Parser[Expression] = condition
							
							/**
							 * Operator levels run from loosest (1, or) to tightest (4, =). Above
							 * level 4 the operand is a bFactor.
							 */
							val _MIN_PREC_ = 1
              val _MAX_PREC_ = 4
							def condition: Parser[Expression] = binary(_MIN_PREC_) | bFactor
							
							/**
							 * Each level parses operands of the next tighter level joined by this
							 * level's operator, combined left to right by chainl1 (*). For
							 * example, "a or b and c" gives Or(a, And(b, c)), and "a => b => c"
							 * gives Implies(Implies(a, b), c).
							 */
							def binary(level:Int):Parser[Expression] = { 
								if (level>_MAX_PREC_) bFactor 
								else binary(level+1) * bOp(level)
							}
							
							/**
							 * Level 3 accepts both => and <=>, so they bind equally and associate
							 * left.
							 */
							def bOp(level:Int):Parser[(Expression,Expression) => Expression]={
							  level match{
							  case 1=> OR ^^^ {(a:Expression,b:Expression) => OrExpression(a,b)}  
  							case 2=> AND ^^^ {(a:Expression,b:Expression) => AndExpression(a,b)}
                case 3=> IMPLIES ^^^ {(a:Expression,b:Expression) => ImpliesExpression(a,b)} | BIIMPLIES ^^^ {(a:Expression,b:Expression) => BiimpliesExpression(a,b)}
  							// Level 4 only joins operands that bFactor did not already consume as
  							// a comparison. For example, "(x) = y" reaches here because the
  							// parenthesised alternative matches "(x)" first, giving
  							// EqualsExpression(x, y).
  							case 4=> EQUALS ^^^ {(a:Expression,b:Expression) => EqualsExpression(a,b)}
  							case _=> throw new RuntimeException("Should not get here")
							  }
							}
              
							/**
							 * true, false and not are tried before ident because ident also
							 * accepts those words; they end at a word boundary, so "notify" stays
							 * an identifier. The <> and <= alternatives precede < and >=
							 * precedes >; failed alternatives backtrack.
							 */
							def bFactor: Parser[Expression] = LPAR~>bExp<~RPAR | //parentheses
							    (TRUE + "\\b").r ^^^ BooleanConstant(true) |
							    (FALSE + "\\b").r ^^^ BooleanConstant(false) |
							    aExp~EQUALS ~aExp^^{
							    case a~s~b if s.equals(EQUALS) => EqualsExpression(a,b)
							  } |
							    aExp~NEQUALS~aExp^^{
							    case a~s~b if s.equals(NEQUALS) => NotEqualsExpression(a,b)
							  } |
							    aExp~GEQUALS~aExp^^{
							    case a~s~b if s.equals(GEQUALS) => GreaterEqualsExpression(a,b)
							  } |
							    aExp~LEQUALS~aExp^^{
							    case a~s~b if s.equals(LEQUALS) => LessEqualsExpression(a,b)
							  } |
							    aExp~LESS~aExp^^{
							    case a~s~b if s.equals(LESS) => LessExpression(a,b)
							  } |
							    aExp~GREATER~aExp^^{
							    case a~s~b if s.equals(GREATER) => GreaterExpression(a,b)
							  } |
							    (NOT + "\\b").r~bFactor^^{
							    case s~b if s.equals(NOT) => NotExpression(b)
							  } |
							    ident~opt(PRIME) ^^{
							    case id~None => IdentifierExpression(id,false)
							    case id~Some(s) if s.equals(PRIME) => IdentifierExpression(id,true)
							  }
							  
						  /* Arithmetic Expressions */
						  def aExp: Parser[Expression]= arith(_MIN_PREC_AEXP_) | aFactor
						  
						  val _MIN_PREC_AEXP_ = 1
              val _MAX_PREC_AEXP_ = 2
						  
						  // For example, "1 + 2 * 3" gives AddExpression(1, MultExpression(2, 3)),
						  // and "a - b - c" gives Sub(Sub(a, b), c).
						  def arith(level:Int): Parser[Expression]={
						    if (level> _MAX_PREC_AEXP_) aFactor
						    else arith(level+1) *arithOp(level) 
						  }
              
						  
						  // This comes before the numeric alternatives, so "-3" gives
						  // NegateExpression(ConstantIntegerExpression(3)) even though wholeNumber
						  // itself accepts a leading minus. The minus takes one factor, so "-a + b"
						  // gives Add(Negate(a), b).
						  def aFactor: Parser[Expression] = MINUS~aFactor^^{
						    case s~a if s.equals(MINUS) => NegateExpression(a)
						  }|MINUS~aExp^^{
						    case s~a if s.equals(NOT) => NotExpression(a)
						  }|(TRUE + "\\b").r ^^{case e => BooleanConstant(true)}|(FALSE + "\\b").r ^^{case e => BooleanConstant(false)} |
						    ident~opt(PRIME) ^^{
						    case id~None => IdentifierExpression(id,false)
							  case id~Some(s) if s.equals(PRIME) => IdentifierExpression(id,true)
						  }|wholeNumber~"."~wholeNumber^^{
						    // x._1._1, x._1._2 and x._2 are the integer part, the dot and the
						    // fraction part. For example, "2.5" becomes "2" + "." + "5", which is
						    // 2.5. This alternative precedes the plain wholeNumber so the fraction
						    // is not left unread.
						    x => ConstantDoubleExpression( (x._1._1 + x._1._2 + x._2).toDouble )
						  }|wholeNumber^^{case x => ConstantIntegerExpression(x.toInt)} |
						    LPAR~>aExp <~RPAR |
						    ident~opt(PRIME)^^{
						    case id~None => IdentifierExpression(id,false)
							  case id~Some(s) if s.equals(PRIME) => IdentifierExpression(id,true)
						  }
   
						  // Level 1 holds + and -, and level 2 holds * and div. These are separate
						  // from the boolean levels in bOp.
						  def arithOp(level: Int):Parser[(Expression,Expression) => Expression]={
						    level match{
							   case 1=> PLUS ^^^ {(a:Expression,b:Expression) => AddExpression(a,b)} | MINUS ^^^ {(a:Expression,b:Expression) => SubExpression(a,b)}
							   case 2=> MULT ^^^ {(a:Expression,b:Expression) => MultExpression(a,b)} | DIV ^^^ {(a:Expression,b:Expression) => DivExpression(a,b)}
							    case _=> throw new RuntimeException("Should not get here")
						    }
						  }
}

object Parser {
            /**
             * Every helper below runs on this one instance, so the Failure patterns are written
             * against its path-dependent type.
             */
            val theParser = new ConjunctiveParser()

            def parseStringAsReqDecls(parseable: String):List[ReqDecl]=
            {
              // parse, not parseAll, so text after the last identifier is ignored. get throws if
              // the first token is not accepted.
              theParser.parse(theParser.reqdecls, parseable).get
            }

            def parseStringAsGuarantee(parseable: String): Option[Guarantee] = {
                // The result is never None. A parse failure throws from get instead.
                Some(theParser.parse(theParser.guarantee, parseable).get)
            }
    
            def parseStringAsDesign(parseable: String): Option[AST] = {
                // The input is echoed to standard output before parsing. Any non-successful result
                // becomes None rather than an exception.
                println( parseable )
                val translation = theParser.parse(theParser.design, parseable)
                if (translation.successful) {
                    Some(translation.get)
                } else {
                    None
                }
            }
    
            def parseString(string: String): Option[AST] = {
                // parseAll fails on any text left unread, such as a malformed contract. An Error
                // result is not Failure, so it reaches get, which also throws.
                var result = theParser.parseAll(theParser.interface, string)
                result match {
                    // The failure message from the combinator library is kept in the exception
                    // text.
                    case theParser.Failure(msg, z)   => throw new RuntimeException("Parsing failed: " + msg)
                    case _                           => Some(result.get)
                }
            }
    
            def parseFile(file: java.io.File): Option[AST] = {
                val source = scala.io.Source.fromFile(file)
                // The whole file is read into memory. The source is closed before the result is
                // inspected, also when reading fails.
                var result = try theParser.parseAll(theParser.interface, source.mkString) finally source.close()
                result match {
                    case theParser.Failure(msg, z)   => throw new RuntimeException("Parsing failed: " + msg)
                    case _                           => Some(result.get)
                }
            }
}
