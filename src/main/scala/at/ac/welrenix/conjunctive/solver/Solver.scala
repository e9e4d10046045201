package at.ac.welrenix.conjunctive.solver

import at.ac.welrenix.conjunctive.parser.{Double => ParserDouble, _}
import at.ac.welrenix.conjunctive.translation._
import z3.scala._

/**
  * Provides the interface to the SMT solver.
  */
class Solver {

	val debug = false

	val myTranslator = new Translator()

	val config = new Z3Config("AUTO_CONFIG" -> false)
	// The parameter is set before the context is created at the next step. clearZ3 reuses this
	// same config.
	config.setParamValue("MODEL_COMPLETION", "true")

	var z3 = new Z3Context(config)

	/**
	 * Replacing the context discards every pushed scope and assertion at once.
	 */
	def clearZ3() : Unit={
		z3 = new Z3Context(config)

	}

	def getEnabledContracts(currentInterface: Interface, inputs: List[(Int, String, String)], outputs: List[(Int, String, String)], depth:Int, symbolTable:SymbolTable):List[String]= {
			def isEnabled(c: Contract): Boolean = {
				// A formula for step i uses both _i and primed _(i+1) names, as the assumption
				// below shows. Declarations therefore run to depth+1.
				val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
					s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
				})

				val initConstraintString = "(assert " + myTranslator.translate(currentInterface.initConstraint).replaceAll("##UNPRIMED##", "_"+0) + ")"

				// Triples are (depth, name, value); (2, "x", "5") becomes (= x_2 5). An empty list
				// emits no assertion at all.
				val inputValues = if (inputs.size == 0) "" else
					"(assert (and " + inputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

				val outputValues = if (outputs.size == 0) "" else
					"(assert (and " + outputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

				// Contracts are instantiated only for the steps before depth. The candidate's
				// assumption is placed on the transition from depth-1 to depth. For depth 2,
				// contracts cover steps 0 and 1 and the assumption uses _1 and _2.
				val contractString =
					currentInterface.contracts.foldLeft("(assert (and")((a,b) =>  a
						+ "(and " + (0 to depth-1).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(b, i)) + ")") + "))"

				val assumptionString =
					"(assert " + myTranslator.translate(c.design.assumption)
						.replaceAll("##UNPRIMED##", "_"+(depth - 1))
						.replaceAll("##PRIMED##", "_"+depth) + ")"

				// Each contract is checked in its own scope, so one candidate's assumption never
				// constrains the next.
				z3.push()
				if (debug) {
					println("enabled: ")
					println(allDefinitions + "\n" + initConstraintString + "\n" + inputValues + "\n" + outputValues + "\n" + "\n" + contractString + "\n" + assumptionString)
				}

				z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "\n" + initConstraintString + "\n" + inputValues + "\n" + outputValues + "\n" + "\n" + contractString + "\n" + assumptionString))


				// If the solver answers None, .get throws.
				val result = z3.checkAndGetModel()._1.get
				z3.pop()

				result
			} // end of isEnabled

		// The fold prepends, so the result lists contracts in reverse order.
		currentInterface.contracts.foldLeft(List[String]())((a,b)=> if (isEnabled(b)==true) {PrettyPrinter.prettyPrintHtml(b)::a} else a)

		//return list of strings
	}

	def simplifyInitConstraint (initConstraint: InitConstraint, symbolTable: SymbolTable): String = {
		// . does not cross a newline, so each of the first two alternatives removes exactly one
		// line. The later bare newline and double-space alternatives then flatten what is left.
		val pattern = new scala.util.matching.Regex("\\(=.*StrangeConstruct.*\\)\n|\\(<=.*5000000\\)\n|\n|  ")

		val allDefinitions = myTranslator.instantiateVarDeclSmtString(0, symbolTable)

		val result = pattern.replaceAllIn(z3.simplifyAst(z3.parseSMTLIB2String(allDefinitions+"(assert "+myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0)+")(apply ctx-solver-simplify)")).toString,"")

		Range(0,10).map(x=>println(""))
		result
	}

	def simplifyOutputConstraint (initConstraint: InitConstraint, symbolTable:SymbolTable, inputs: List[(Int, String, String)], outputs: List[(Int, String, String)], contracts: List[Contract], depth:Int): String = {
			// Besides the patterns used for the init constraint, this also removes the text from
			// (goals to depth 1) on a single line.
			val pattern = new scala.util.matching.Regex("""\(goals.*depth 1\)|\(=.*StrangeConstruct.*\)\n|\(<=.*5000000\)\n|\n|  """)

			val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
				s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
			})

			val initConstraintString = myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0)

			val inputValues = "(and " + inputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + ")"

			val outputValues = "(and " + outputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + ")"

			val contractString = contracts.foldLeft("")((a,b)=>a + "(and " + (0 to depth).foldLeft("")((s,i)=> s + myTranslator.instantiateSmtString(b,i)) + ")")

			// Init, inputs, outputs and contracts on steps 0..depth are conjoined into a single
			// assertion.
			val smtstr = z3.simplifyAst(z3.parseSMTLIB2String(allDefinitions+"(assert (and "+initConstraintString + inputValues + outputValues + contractString+"))(apply ctx-solver-simplify)")).toString

		pattern.replaceAllIn(smtstr,"")

		}

	/** Utility-Function. Splits a variable name into its base name and its depth suffix.
		*
		* @param name name of Var
		* @return Tuple (name, stepcount)
		*/
	def getNameAndDepth(name: String): (String, Int) = {
		(name.substring(0, name.lastIndexOf('_')), name.substring(name.lastIndexOf('_') + 1, name.size).toInt)
	}

	/**
	 * Constants named with StrangeConstruct are skipped before getNameAndDepth can parse them.
	 */
	def createNameDepthValueTriple(item: Z3FuncDecl, value: Z3AST) : Option[(Int, String, String)] = {
		if (item.getName.toString.contains("StrangeConstruct"))
			None
		else
			// The triple order is (depth, name, value), matching the input and output lists.
			Some((getNameAndDepth(item.getName.toString)._2, getNameAndDepth(item.getName.toString)._1, value.toString))

	}

	def createNameValueTuple(depth:Int, item:Z3FuncDecl, value:Z3AST ) : Option[(String, String)] ={
		// Only constants whose suffix equals depth are kept. A later constant with the same base
		// name overwrites the earlier one in the map.
		if (!(item.getName.toString.contains("StrangeConstruct")) && depth == getNameAndDepth(item.getName.toString)._2){
	 		Some((getNameAndDepth(item.getName.toString)._1, value.toString))}
			 else None
	}
	def testx :Map[String, String] = {
		val x = List[(String, String)](("a","b"))
		val y = Map[String, String](x(0)._1 -> x(0)._2)

		y
	}

		/** Method which takes the Initial value, Inputs, Outputs, Contracts and Depth to build and solve an SMT formula to retrieve ONE possible set of Outputs.
			*/
		def getOneOutputVector(initConstraint: InitConstraint, symbolTable: SymbolTable,  inputs: List[(Int, String, String)], outputs: List[(Int, String, String)],contracts: List[Contract], depth: Int) : Map[String, String] = {

			val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
				s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
			})

			val initConstraintString = "(assert " + myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0) + ")"

			val inputValues = if (inputs.size == 0) "" else
				"(assert (and " + inputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

			val outputValues = if (outputs.size == 0) "" else
				"(assert (and " + outputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

			// Unlike getEnabledContracts, contracts hold on every step 0..depth here.
			val contractsAssertion = "(assert (and" + contracts.foldLeft("")((str,contract) => str + "(and " + (0 to depth).foldLeft("")((s, i) => {
				s + myTranslator.instantiateSmtString(contract, i)
			}) + ") ") + "))"

			if (debug){println("Assertion String: ")
			println(allDefinitions + "\n" + initConstraintString + "\n" + inputValues + "\n" + outputValues + "\n" + contractsAssertion)}

			z3.push()
			z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "\n" + initConstraintString + "\n" +  inputValues + "\n" + outputValues + "\n" + contractsAssertion))

			val checkResult = z3.checkAndGetModel()
			z3.pop()

			if (debug)
				println ("foo")

			val constants = checkResult._2.getModelConstantInterpretations()

			// collect name -> value pairs of the given depth
			constants.foldLeft[Map[String, String]](Map.empty)((a, b) => {
				createNameValueTuple(depth, b._1, b._2) match {
					case Some(kv) => a + kv
					case None => a
				}
			})

		}



	/** Method which takes the Initial value, Inputs, Outputs, Contracts and Depth to build and solve an SMT formula to find out if the Output is deterministic.
			* If the output is deterministic the concrete values of the Outputs are reported, if not a constraint is generated.
			*/
		def determineOutput(initConstraint: InitConstraint, symbolTable: SymbolTable, inputs: List[(Int, String, String)], outputs: List[(Int, String, String)], contracts: List[Contract], depth: Int, alwaysShowSolution:Boolean,showInternals:Boolean): String = {
			if (debug) println ("Depth "+depth)
			val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
				s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
			})

			val initConstraintString = "(assert " + myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0) + ")"

			val inputValues = if (inputs.size == 0) "" else
				"(assert (and " + inputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")" ) + "))"

			val outputValues = if (outputs.size == 0) "" else
						"(assert (and " + outputs.foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")" ) + "))"

			val contractsAssertion = "(assert (and" + contracts.foldLeft("")((str,contract) => str + "(and " + (0 to depth).foldLeft("")((s, i) => {
				s + myTranslator.instantiateSmtString(contract, i)
			}) + ") ") + "))"



			if (debug) {println("Assertion String: ")
				println(allDefinitions + "\n" + initConstraintString + "\n"+ inputValues + "\n" + outputValues + "\n" + contractsAssertion)}

			z3.push()
			z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "\n" + initConstraintString + "\n" + inputValues + "\n" + outputValues +  "\n" + contractsAssertion))

			val firstCheck = z3.checkAndGetModel()
			// Without a model no output fits the history: the constraint on the outputs is false.
			if (firstCheck._1 == Some(false)) { z3.pop(); return "false" }

			if(debug)
				println("foo")

			val constants = firstCheck._2.getModelConstantInterpretations()

			val triples = constants.foldLeft[List[(Int, String, String)]](List[(Int, String, String)]())((list,constant)=> if (createNameDepthValueTriple(constant._1, constant._2).isDefined) {
				createNameDepthValueTriple(constant._1, constant._2).get :: list} else list)

			// reported is what gets reported and includes Internal variables when showInternals is
			// set. outputTriples holds Outputs only and is the set tested for uniqueness, so
			// internals never affect the verdict.
			val reported =  if (showInternals)  triples.filter(_._1 == depth).filter(e=>symbolTable.getKind(e._2) == Output || symbolTable.getKind(e._2) == Internal) else  triples.filter(_._1 == depth).filter(e=>symbolTable.getKind(e._2) == Output)

			val outputTriples =  triples.filter(_._1 == depth).filter(e=>symbolTable.getKind(e._2) == Output)

			// Forbids the first model's output values at this depth from all recurring together,
			// since each triple becomes an equality and the conjunction is negated. If the next
			// check is still satisfiable, some other output assignment fits the same history, so
			// the output is not deterministic.
			pushNegatedVarValues(outputTriples, symbolTable, depth)

			val secondCheck = z3.checkAndGetModel()

			if (debug)
				println("foo")

			z3.pop()
			// Two scopes are popped: the one pushed above and the one pushed inside
			// pushNegatedVarValues. This leaves the stack as it was on entry. The second check
			// must run before these pops.
			z3.pop()


			// alwaysShowSolution forces the value listing even when a second solution exists. If
			// the second check returns None, .get throws.
			if (secondCheck._1.get && !alwaysShowSolution) {
				if (debug){
					println("non-deterministic")
					println ("First solution: "+firstCheck._2.getModelConstantInterpretations.foldLeft("")((a,b)=> a+b))
					println ("Second solution: "+secondCheck._2.getModelConstantInterpretations.foldLeft("")((a,b)=> a+b))}

				if (depth == 0)
					{simplifyInitConstraint(initConstraint, symbolTable)}
				else
					{simplifyOutputConstraint(initConstraint, symbolTable, inputs, outputs, contracts, depth)}

			} else {
				if (debug){
				println("deterministic")}

				reported.foldLeft("")((all, eval) => all + eval._2 + " = " + eval._3 + "\n")
			}

		}

	/** Method which takes an initial value and pushes it onto the stack
		*
		* @param initConstraint
		* @param symbolTable
		*/
	def pushInitConstraint(initConstraint: InitConstraint, symbolTable: SymbolTable): Unit = {

		val allDefinitions = myTranslator.instantiateVarDeclSmtString(0, symbolTable)
		if (debug) println(allDefinitions + "(assert " + myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0) + ")")
		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "(assert " + myTranslator.translate(initConstraint).replaceAll("##UNPRIMED##", "_"+0) + ")"))

	}

	/** Method which takes a list of Triples and pushes a negated And statement to the stack
		*
		*  @param L A List of Triple
		*  @param symbolTable The symbolTable required for the definitions of the parser
		*/
	def pushNegatedVarValues(L : List[(Int, String, String)], symbolTable: SymbolTable, depth: Int) = {

		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
			s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
		})

		// Negating the conjunction requires at least one listed variable to take a different
		// value.
		val assertString = allDefinitions + "(assert (not (and " + L.foldLeft("")((all,one)=> "(= "+one._2+"_"+one._1+" "+ one._3+")" +  all)+ ")))"

		if (debug) println("Negated Value Assertion: " + assertString)

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(assertString))

	}

	/** Method which takes a list of Triples and pushes one positive assertion per Triple to the stack
		*
		*  @param L A List of Triple
		*  @param symbolTable The symbolTable required for the definitions of the parser
		*/
	def pushVarValues(L : List[(Int, String, String)], symbolTable: SymbolTable, depth:Int)= {

		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
			s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
		})

		z3.push()

		// Each triple becomes its own assertion, so each value is fixed independently.
		z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + L.foldLeft("")((all,one)=> "(assert (= "+one._2+"_"+one._1+" "+ one._3+"))" + all)))
	}

		/** Method which takes a list of Triples and pushes an according SMT String on the stack
		* 	Only the values after the offset are part of the resulting String
			*
			* @param inputVector A List of Triple
			* @param symbolTable The symbolTable required for the definitions of the parser
			* @param offset The first depth whose definitions are included
			*/
	def pushInputVectorPostFix(inputVector : List[(Int, String, String)], symbolTable: SymbolTable, offset : Int) = {

		val allDefinitions = (offset to inputVector.last._1).foldLeft("")((s,i)=> {s+myTranslator.instantiateVarDeclSmtString(i, symbolTable)})

		// A scope is pushed only when offset does not exceed the last depth, so callers must not
		// pop unconditionally. The list must be non-empty, and its last element must carry the
		// greatest depth. Values exactly at offset are declared but not asserted.
		if (offset <= inputVector.last._1) {

			val inputConstraint = allDefinitions+"(assert (and " + inputVector.filter(e => e._1 > offset).foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

			if (debug)
				println("Input Constraint: " + inputConstraint)

			z3.push()
			z3.assertCnstr(z3.parseSMTLIB2String(inputConstraint))
		}
	}

		/** Method which takes a list of Triples and pushes an according SMT String on the stack
			*
			* @param inputVector A List of Triple
			* @param symbolTable The symbolTable required for the definitions of the parser
			* @param length The last depth whose values are included
			*/
	def pushInputVector(inputVector : List[(Int, String, String)], symbolTable: SymbolTable, length : Int) = {

		val allDefinitions = (0 to length).foldLeft("")((s,i)=> {s+myTranslator.instantiateVarDeclSmtString(i, symbolTable)})

		// Nothing is pushed when length is 0, so callers must not pop a scope for this call.
		if (length > 0) {
			val inputConstraint = allDefinitions+"(assert (and " + inputVector.filter(e => e._1 <= length).foldLeft[String]("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"
		if (debug)
			println("Input Constraint: " + inputConstraint)
		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(inputConstraint))
		}
	}

		/** Method which takes a list of Triples and pushes an according SMT String on the stack
			*
			* @param inputVector A List of Triple
			* @param symbolTable The symbolTable required for the definitions of the parser
			*/
	def pushInputVector(inputVector : List[(Int, String, String)], symbolTable: SymbolTable) = {

		// last throws on an empty list, and its depth bounds the declarations, so the list must
		// end with its deepest entry.
		val allDefinitions = (0 to inputVector.last._1).foldLeft("")((s,i)=> {s+myTranslator.instantiateVarDeclSmtString(i, symbolTable)})

		val inputConstraint = allDefinitions + "(assert (and " + inputVector.foldLeft("")((a, b) => a + "(= " + b._2 + "_"+b._1+" "+ b._3+")") + "))"

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(inputConstraint))
	}

	/** Method which takes a list of Triples and pushes an according SMT String on the stack
		*
		* @param d Specifying the Depth of the SMT String
		* @param inputVector A List of Triple
		* @param symbolTable The symbolTable required for the definitions of the parser
		*/
	def pushInputVectorImprovedTP(d: Int, inputVector: List[(Int, String, String)], symbolTable: SymbolTable) = {

		println(inputVector)

		// Instances 10000 and 10001 are declared because the test purpose is instantiated with ID
		// 10000, and its primed names fall on 10001.
		val allDefinitions = (0 to d+1).foldLeft("")((s,i)=> {s+myTranslator.instantiateVarDeclSmtString(i, symbolTable)}) + myTranslator.instantiateVarDeclSmtString(10000, symbolTable)+ myTranslator.instantiateVarDeclSmtString(10001, symbolTable)

		val inputConstraint = allDefinitions + "(assert (and " + inputVector.foldLeft("")((a, b) => a + "(= " + b._2 + "_" + b._1 + " " + b._3 + ")") + "))"

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(inputConstraint))
	}

		/** Method which takes a test purpose contract and pushes it onto the stack.
			* With the new encoding the test purpose is instantiated with the ID 10000 and linked to every depth via the translator's test purpose assertion.
			* The test purpose is only fulfilled if it is true at any point at or before the given depth.
			*
			* @param g An SMT String the takes into account the Depth
			* @param depth The depth specifying how many additional SMT String will be defined
			* @param symbolTable The symbolTable required for the definitions of the parser
			*/
	def pushTestPurpose(g : AST, depth : Int, symbolTable: SymbolTable, newEncoding : Boolean) = {

		if (newEncoding) {

			val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
				s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
			}) + myTranslator.instantiateVarDeclSmtString(10000, symbolTable) + myTranslator.instantiateVarDeclSmtString(10001, symbolTable)

			if (debug) println(allDefinitions)

			// The test purpose holds on its own instance 10000. The disjunction links that
			// instance to at least one step in 0..depth.
			val testPurpose = allDefinitions + "(assert (and "+myTranslator.instantiateSmtString(g, 10000)+" (or " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.newTestPurposeAssertion(i, symbolTable)) + ") ))"

			z3.push()
			z3.assertCnstr(z3.parseSMTLIB2String(testPurpose))

		} else {

			val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
				s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
			})

			if (debug) println(allDefinitions)

			// A disjunction is used, so reaching the test purpose at any single step up to depth
			// is enough.
			val testPurpose = allDefinitions + "(assert (or " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(g, i)) + ") )"

			z3.push()
			z3.assertCnstr(z3.parseSMTLIB2String(testPurpose))

		}
	}

	/**Method which takes a contract and pushes it onto the stack.
		*
		* @param g The Abstractsyntaxtree of an SMT String that depends on the depth
		* @param depth Specifying the up to which number SMT Strings shall be defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
		*/
	def pushContractOneDepth (g: AST, depth:Int, symbolTable: SymbolTable) = {
		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
			s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
		})

		// The contract is asserted for this one step only, though declarations still cover
		// 0..depth+1.
		val contr = allDefinitions+"(assert "+ myTranslator.instantiateSmtString(g, depth) +")"

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(contr))
	}

	/**Method which takes a contract and pushes it onto the stack. The contract will be defined on any depth \[0;depth\]
	*
	* @param g The Abstractsyntaxtree of an SMT String that depends on the depth
	* @param depth Specifying the up to which number SMT Strings shall be used and defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
	*/
	def pushContract (g: AST, depth:Int, symbolTable: SymbolTable) = {
		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
			s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)
		})

		val contr = allDefinitions+"(assert (and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(g, i)) + ") )"

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(contr))
	}

	/**Pushes all contracts for a certain depth onto the stack. Contracts hold for any depth \[0;depth\].
		*
		* @param depth Specifying the up to which number SMT Strings shall be defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
		*/
	def pushContractsOnSMT(depth: Integer, contracts: List[Contract], symbolTable: SymbolTable, meaningful : Boolean) : Unit = {
		pushSelectedContractsOnSMT(Range(0, contracts.size).toSet, None, depth, contracts, symbolTable, meaningful)
	}

	/**Pushes selected contracts for a certain depth onto the stack. Contracts hold for any depth \[0;depth\].
		*
		* @param depth Specifying the up to which number SMT Strings shall be defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
		*/
	def pushSelectedContractsOnSMT(selectedIndices:Set[Int],  mutatedContract: Option[Contract], depth: Integer, contracts: List[Contract], symbolTable: SymbolTable, meaningful : Boolean): Unit = {
		// An empty selection is rejected with IllegalArgumentException before anything is pushed.
		require(!selectedIndices.isEmpty, "No contract selected")

		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)})

		// Mapping a Set yields a Set, so equal contracts collapse into one. Iteration order is
		// unspecified, which has no effect inside a conjunction.
		val selectedContracts = selectedIndices.map(contracts(_))

		val (allContracts, allPreconditions) = if (mutatedContract.isDefined)
					selectedContracts.map{contract => {
						TypeChecker.typeCheck(contract, Some(symbolTable), inAssumption = false)
						// The mutated contract is enforced only on steps 0..depth-1, or as true
						// when depth is 0. All other contracts hold on 0..depth. For example, with
						// depth 2 the mutated contract covers steps 0 and 1 and the rest cover 0,
						// 1 and 2.
						val contractOnAllDepths = if (contract == mutatedContract.get){
							if (depth == 0) """ true """ else 	"(and " + (0 to depth - 1).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract, i)) + ")"
						} else "(and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract, i)) + ")"
						val preconditionOnAllDepths = if (contract == mutatedContract.get){
							if (depth == 0) """ true """ else 	"(and " + (0 to depth - 1).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract.design.assumption, i)) + ")"
						} else "(and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract.design.assumption, i)) + ")"
						(contractOnAllDepths, preconditionOnAllDepths)
					}
			}.unzip
		else
				selectedContracts.map{contract => {
						TypeChecker.typeCheck(contract, Some(symbolTable), inAssumption = false)
						val contractOnAllDepths = "(and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract, i)) + ")"
						val preconditionOnAllDepths = "(and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtString(contract.design.assumption, i)) + ")"
						(contractOnAllDepths, preconditionOnAllDepths)
					}
			}.unzip

		val allContractSMT = "(and" + allContracts.foldLeft("")(_ + _) + " )"
		// At every step from 0 to depth, at least one selected assumption must hold. With
		// contracts A and B at depth 1 this gives (and (or A_0 B_0)(or A_1 B_1)).
		val allPreconditionsSMT = "(and " + (0 to depth).foldLeft("")((s, i) => s + "(or " + selectedContracts.foldLeft("")((a, b) => a + myTranslator.instantiateSmtString(b.design.assumption, i)) + " )") + ")"

		if (debug) println("all preconditions: " + allPreconditionsSMT)

		z3.push()
		// Only when meaningful is set is the assumption disjunction asserted together with the
		// contracts.
		if(meaningful)
		{
			if (debug) println("complete smt string:" + allDefinitions + "(assert (and " + allContractSMT + allPreconditionsSMT + "))")
			z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "(assert (and " + allContractSMT + allPreconditionsSMT + "))"))
		}
		else
		{
			z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + "(assert " + allContractSMT + ")"))
		}

	}

	/**Pushes selected contracts (respecting time) for a certain depth onto the stack. Contracts hold for any depth \[0;depth\].
		*
		* @param depth Specifying the up to which number SMT Strings shall be defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
		*/
	def pushSelectedContractsOnSMTWithTime(selectedIndices:Set[Int], depth: Integer, contracts: List[Contract], symbolTable: SymbolTable): Unit = {
		require(!selectedIndices.isEmpty, "No contract selected")

		// builds the clock and reset constraints of all variables for step i
		def doTimeSteps (i:Int) : String ={

			// Clocked Double variables (non-null ctrl) get ident_t_i, the value after timestep_i
			// elapses: timestep_i after a reset, otherwise ident_i plus timestep_i.
			// reset_ident_t_i then makes the next value 0.0 or carries ident_t_i over. For
			// example, x_0 = 1.5 and timestep_0 = 0.5 with no resets give x_t_0 = 2.0 and x_1 =
			// 2.0.
			val ret = symbolTable.varMap.map{ case (ident,(tpe,ctrl)) =>
				if (tpe == ParserDouble && ctrl != null) {
				s"(=> reset_${ident}_${i} " +
					s" (= ${ident}_t_${i} timestep_$i)) " +
					s"(=> (not reset_${ident}_${i}) " +
					s" (= ${ident}_t_${i} (+ ${ident}_${i} timestep_$i))) " +
					s"(=> reset_${ident}_t_$i (= ${ident}_${i + 1} 0.0))" +
					s"(=> (not reset_${ident}_t_$i) (= ${ident}_t_${i} ${ident}_${i + 1}))"

			}
				else if (tpe != null && ctrl == Input){
					// Inputs do not evolve with time, so their time-extended copies equal the
					// plain values at i and i+1.
					s"(= ${ident}_t_${i} ${ident}_${i}) (= ${ident}_t_${i+1} ${ident}_${i+1}) "
				}
				else ""
			}.foldLeft("")(_ + _)

			// Time may stand still but never run backwards.
			ret +
				s"(>= timestep_$i 0.0 )"

		}

		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {
			s + myTranslator.instantiateVarDeclSmtStringWithTime(i, symbolTable)
		})

		//List of contracts
		val selectedContracts = selectedIndices.map(contracts(_))

		z3.push()

		selectedContracts.map { case contract => {
			if (debug)
				println(contract)
			TypeChecker.typeCheck(contract, Some(symbolTable), inAssumption = false)
			val contractOnAllDepths = "(assert (and " + (0 to depth).foldLeft("")((s, i) => s + myTranslator.instantiateSmtStringWithTime(contract, i)+myTranslator.instantiateSmtStringTimeStep(contract,i) + doTimeSteps(i) ) + ") )"

			z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + contractOnAllDepths))
			println("not reaching this")
		}
		}

	}
	/**Pushes SMT String onto the stack. The provided Formula should enforce Contracts on all Depths.
	*
	* @param str The SMT String which should hold on all depth
	* @param depth Specifying the up to which number SMT Strings shall be defined (Whereby all SMT Strings from \[0;depth+1\] will be defined)
	*/
	def pushSMTStringOnSMT(str:String, depth:Integer, symbolTable: SymbolTable) : Unit = {

		val allDefinitions = (0 to depth + 1).foldLeft("")((s, i) => {s + myTranslator.instantiateVarDeclSmtString(i, symbolTable)})

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(allDefinitions + str))
	}

	/**
	 * Unlike pushSMTStringOnSMT, no declarations are prepended, so str must declare every constant
	 * it uses. depth and symbolTable are not read.
	 */
	def pushSMTStringOnSMTReduced(str:String, depth:Integer, symbolTable: SymbolTable) : Unit = {

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(str))
	}

	def pushSMTStringOnSMTNoDef(str:String, depth:Integer, symbolTable: SymbolTable) : Unit = {

		z3.push()
		z3.assertCnstr(z3.parseSMTLIB2String(str))
	}

	def get() = {
		z3
	}

	def checkAndGetModel :(Option[Boolean],Z3Model) = {
		z3.checkAndGetModel()
	}

	def pop = {
		z3.pop()
	}

	/**
	 * Every push method above opens one scope per call, except the conditional ones. n must match
	 * the number of scopes actually pushed.
	 */
	def popN(n:Int) = z3.pop(n)
}
