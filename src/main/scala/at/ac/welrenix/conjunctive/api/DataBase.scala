/*
 * Central mutable store and controller for a contract-based interface: it loads an interface from
 * a file, from parsed text or from requirement files, keeps its parts and symbol table, and drives
 * an SMT solver to check consistency and generate test cases. Loading through loadInterface sets
 * varDeclBlock_, initConstraint_, contracts_ and symbolTable, and most later methods call .get or
 * require on these. Each generation method clears mySolver, pushes the init constraint, selected
 * contracts, test purpose and sometimes an input vector, reads the model into a TestCase, pops and
 * records the outcome in testCase_ and inputVector_. The backtracking variants build on a stack
 * that their seven-argument callers pushed first. Requirements flow from loadReqFile through the
 * requirement maps into buildInterfaceString, and parseInterface turns that text into the loaded
 * interface.
 */
package at.ac.welrenix.conjunctive.api

import java.io._

import at.ac.welrenix.conjunctive.consistency.Checker
import at.ac.welrenix.conjunctive.parser._
import at.ac.welrenix.conjunctive.solver.Solver
import at.ac.welrenix.conjunctive.tcg.TestCase
import at.ac.welrenix.conjunctive.translation.{System => _, _}

import scala.collection.mutable
import scala.io.Source
import scala.collection.JavaConverters._

import DataTransfer._
import sun.reflect.generics.reflectiveObjects.NotImplementedException

/**
 * All state lives in public vars, so callers can read and overwrite any of it between calls.
 * createInputVector, writeReqFile and loadReqFile refer to fields of the DB singleton rather than
 * this instance.
 */
class DataBase {

  // other parameters:
  val mySolver: Solver = new Solver

  //interface parameters
  var symbolTable : Option[SymbolTable] = None
  /**
   * conjunction requires the second list to share no declaration with the third or fourth, and the
   * third to share none with the fourth.
   */
  var varDeclBlock_ : (List[ReqDecl], List[VarDecl], List[VarDecl], List[VarDecl]) = (List(), List(), List(), List())
  /**
   * Stays None until an interface is loaded, and reset sets it back to None, so currentInterface
   * and the generation methods fail until loadInterface runs again.
   */
  var initConstraint_ : Option[InitConstraint] = None
  var contracts_ : List[Contract] = List()

  // test cases
  var inputVector_ : List[(Int, String, String)] = List()
  /**
   * Set by the generation methods and by both backtracking recursions when they stop; read by
   * writeCurrentTestCaseToFile through .get.
   */
  var testCase_ : Option[TestCase] = None

  // disable/enable debug information
  val debug = false

  // requirements
  var unformalizedPlusFormalizedRequirementsNew : mutable.Map[String, (String, Array[String])] = new mutable.HashMap[String, (String, Array[String])]()
  /**
   * writeReqFile reads the copy held by the DB singleton, and loadReqFile replaces that copy with
   * an empty map.
   */
  var unformalizedPlusFormalizedRequirements : mutable.Map[String, (String, String)] = new mutable.HashMap[String, (String, String)]()
  /**
   * Maps each requirement id read by loadReqFile to its informal text, with newlines replaced by
   * spaces.
   */
  var unformalizedRequirements : mutable.Map[String, String] = new mutable.HashMap[String, String]()
  // formalized requirements by their generated id
  var formalizedRequirements : mutable.Map[String, String] = new mutable.HashMap[String, String]()
  // map from requirement id to the ids of its formalized requirements
  var formalizedunformalizedRelation : mutable.Map[String, List[String]] = new mutable.HashMap[String, List[String]]()

  // variables
  var inputVariables: List[Tuple3[String, String, String]] = List()
  /**
   * Each entry is (name, type, initial value); buildInterfaceString writes "name : type" and, when
   * the initial value is non-empty, "name = value".
   */
  var outputVariables: List[Tuple3[String, String, String]] = List()
  var internalVariables: List[Tuple3[String, String, String]] = List()

  // required variables for java call
  var reqMap: mutable.Map[String, RequirementStrings] = new mutable.HashMap[String, RequirementStrings]()
  var variableReq: RequirementStrings = new RequirementStrings()
  /**
   * Incremented on every call of the two recursive backtracking methods; reset does not clear it.
   */
  var bt_ : Int = 0

  // initialized reachability check
  var referencePoint: Option[Tuple2[InitConstraint, List[Contract]]] = None;

  /**
   * get the current test case
   * @return the current test case
   */
  def getTestCase : Option[TestCase] ={
    testCase_;
  }

  /**
   * Reset the current test case
   */
  def resetTC: Unit ={
    testCase_ = None;
  }

  /**
   * Reset the current loaded test case
   */
  def reset: Unit = {
    // clear interface
    mySolver.clearZ3()
    // symbolTable and varDeclBlock_ are kept, so a later load with conjunct = true would fail in
    // currentInterface until a fresh load without conjunction sets the init constraint again.
    initConstraint_ = None;
    contracts_ = List()

    // clear test cases set
    inputVector_  = List()
    testCase_ = None

  }

  /**
   * Rebuilds the interface from the current fields on every call; throws NoSuchElementException
   * when no init constraint is set.
   */
  def currentInterface : Interface = {
    Interface(varDeclBlock_, initConstraint_.get, contracts_)
  }

  /**
   * The solver is cleared first so that constraints from an earlier generation do not affect the
   * query; symbolTable must be defined.
   */
  def getEnabledContracts(inputVector : List[(Int, String, String)], outputVector : List[(Int, String, String)], depth : Int) : List[String] = {
    mySolver.clearZ3()
    mySolver.getEnabledContracts(currentInterface,inputVector, outputVector, depth, symbolTable.get)
  }

  /**
   * Uses Java serialization; readInputVectorFromFile reads files in this format.
   */
  def writeInputVectorToFile(file : File): Unit = {
    val oos = new ObjectOutputStream(new FileOutputStream(file))

    //write object to file
    oos.writeObject( inputVector_);

    oos.close()
  }
  def readInputVectorFromFile(file : File): Unit = {
    // Only these class names, and names starting with one of the prefixes, may be resolved while
    // reading. The prefixes cover the immutable List classes and the proxy and end-marker classes
    // that Scala collections use when serialized.
    val allowedClasses = Set("java.lang.Integer", "java.lang.Number", "java.lang.String", "scala.Tuple3")
    val allowedPrefixes = List(
      "scala.collection.immutable.List",
      "scala.collection.immutable.Nil",
      "scala.collection.immutable.$colon$colon",
      "scala.collection.immutable.ListSerializeEnd",
      "scala.collection.generic.DefaultSerializationProxy",
      "scala.collection.generic.SerializeEnd")
    def isInputVectorClass(name: String): Boolean =
      allowedClasses.contains(name) || allowedPrefixes.exists(p => name.startsWith(p))

    // resolveClass is consulted for each class descriptor in the stream, so any other class is
    // rejected with InvalidClassException before it is loaded.
    val ois = new ObjectInputStream(new FileInputStream(file)) {
      override protected def resolveClass(desc: ObjectStreamClass): Class[_] = {
        if (!isInputVectorClass(desc.getName))
          throw new InvalidClassException(desc.getName, "unexpected class in input vector file")
        super.resolveClass(desc)
      }
    }

    //read object from file
    try ois.readObject() match{
      // The element type is erased, so any List is accepted here; a value that is not a List
      // throws MatchError, and the stream is closed in either case.
      case l : List[(Int, String, String)] => inputVector_ = l
    } finally ois.close()
  }

  /**
   * Curried so that a caller can fix both flags and pass the remaining File => Unit on. Throws
   * when testCase_ is None.
   */
  def writeCurrentTestCaseToFile(symbolicOutputs: Boolean, hideInternals: Boolean)(file : File): Unit ={
    if(symbolicOutputs)
      testCase_.get.writeSymbolicTestCase(new PrintWriter(file), hideInternals);
    else
      testCase_.get.writeToFile(new PrintWriter(file), hideInternals);
  }

  /**
   * The method takes two interfaces and returns their conjunction.
   * An exception is thrown when the two interfaces cannot be composed due to multiple usage of internal or output variables.
   *
   * @param a first input interface
   * @param b second input interface
   */
  def conjunction(a : Interface, b : Interface): Interface ={
    // List.union concatenates, so a declaration made in the same slot by both interfaces appears
    // twice and is not rejected.
    val varDeclBlock = (a.varDeclBlock._1.union(b.varDeclBlock._1),
      a.varDeclBlock._2.union(b.varDeclBlock._2),
      a.varDeclBlock._3.union(b.varDeclBlock._3),
      a.varDeclBlock._4.union(b.varDeclBlock._4));

    // Example: if a declares x in slot 3 and b declares x in slot 4, the check below finds x and
    // throws a plain Exception without a message.
    if(!varDeclBlock._2.intersect(varDeclBlock._3.union(varDeclBlock._4)).isEmpty)
      throw new Exception();
    if(!varDeclBlock._3.intersect(varDeclBlock._4).isEmpty)
      throw new Exception();
    // The init constraints are joined with And, and the contracts of a come before those of b, so
    // indices of a's contracts are unchanged in the result.
    val initConstraint = InitConstraint(AndExpression(a.initConstraint.t, b.initConstraint.t));
    val contracts = a.contracts.union(b.contracts);
    Interface(varDeclBlock, initConstraint,contracts);
  }
  def getNextID(): String = "ID"+Math.random()

  /**
   * writerInterfaceToFile, writeCurrentInterfaceToFile and saveInterface all write PrettyPrinter
   * output and close the writer; the last two print the current interface.
   */
  def writerInterfaceToFile(i : Interface, file : File): Unit ={
    val writer = new PrintWriter(file)
    writer.write(PrettyPrinter.prettyPrint(i))
    writer.close()
  }
  def writeCurrentInterfaceToFile(file : File) = {
    val writer = new PrintWriter(file)
    writer.write(PrettyPrinter.prettyPrint(currentInterface))
    writer.close()
  }

  // Loads a parsed interface and assigns all relevant data structures of this class
  def loadInterface(interface: Option[AST], conjunct : Boolean): Unit = {
    // type check the loaded AST
    TypeChecker.typeCheck(interface.get, None, inAssumption = false)
    // The AST is type checked first; only an Interface is accepted, any other AST throws
    // NotImplementedException, and None throws at interface.get.
    if (interface.get.isInstanceOf[Interface]) {
      val Interface(varDeclBlock, initConstraint, contracts) = interface.get
      if (conjunct) {
        // Conjunction uses currentInterface, so an init constraint must already be loaded; the
        // symbol table is rebuilt from the combined interface, not the new part alone.
        val newInterface = conjunction(this.currentInterface, Interface(varDeclBlock, initConstraint, contracts))
        varDeclBlock_ = newInterface.varDeclBlock
        initConstraint_ = Some(newInterface.initConstraint)
        contracts_ = newInterface.contracts
        symbolTable = Some(SymbolTableExtractor.extract(newInterface))
      }
      else {
        varDeclBlock_ = varDeclBlock
        initConstraint_ = Some(initConstraint)
        contracts_ = contracts
        symbolTable = Some(SymbolTableExtractor.extract(interface.get))
      }
    }
    else
      throw new NotImplementedException()
  }

  def loadFromFile(file : File, conjunct : Boolean): Unit = {
    // A parse result of None makes loadInterface throw at .get.
    loadInterface(Parser.parseFile(file), conjunct)
  }

  def addContract(contract: Contract)={
    // Prepending shifts the index of every existing contract by one, which changes what earlier
    // selectedIndices and getConstraintIndicesByReqId results refer to; addContracts appends
    // instead.
    contracts_ = contract :: contracts_;
  }
  def addContracts(contracts: Seq[Contract]): Unit ={
    contracts_ = contracts_.union(contracts)
  }
  /**
   * Example: for contracts whose reqs are (A), (B) and (A, B), the id "A" gives {0, 2}.
   */
  def getConstraintIndicesByReqId(reqId : String) : Set[Int] =
    (for(i <- contracts_.indices if contracts_(i).reqs.contains(ReqDecl(reqId))) yield i).toSet
  /**
   * Builds one extra contract per variable that is not an Input: its guarantee keeps the variable
   * unchanged (v' = v), and its assumption says that no contract marked by ControllableFinder for
   * v is active with its guarantee restricting v. The contracts are returned, not added to
   * contracts_.
   */
  def extendModel() : Seq[Contract] = {
    def isControllable(variable: (String, (Type, Controllability))): Boolean =
      variable._2._2 != Input

    def nonFloatConstraint(v : String) : Contract = {
      def nonFloatConstraintAssumption : Assumption =
        // Each matching contract c gives Not(And(assumption of c, the part of c's guarantee that
        // restrictionFinder extracts for v)); for two matches the assumption becomes And(Not(...),
        // Not(...)).
        Assumption(contracts_.filter((t) => ControllableFinder.findCtr(t, v)).map{
          con =>  NotExpression(
            AndExpression(con.design.assumption.t,
              restrictionFinder.getImplicationRestrictionWrapper(con.design.guarantee.t, v)))
        } match {
          // With no matching contract the assumption is false, so that contract never applies.
          case Seq() => BooleanConstant(false)
          case x => x.reduceLeft[Expression](AndExpression(_, _))
        });
      val nonFloatConstraintGuarantee = Guarantee(EqualsExpression(IdentifierExpression(v, isPrimed = true),IdentifierExpression(v, isPrimed = false)))

      // Every generated contract carries the requirement id "X", so
      // getConstraintIndicesByReqId("X") finds them once they are added.
      Contract(List(ReqDecl("X")),Design(nonFloatConstraintAssumption,nonFloatConstraintGuarantee))
    }

    symbolTable.get.varMap.filter(isControllable).keySet.map(nonFloatConstraint).toSeq
  }

  def parseInterface: Unit ={
    new ConjunctiveParser
    // Replaces the loaded interface with one built from the requirement maps and the variable
    // lists; a parse failure throws at .get inside loadInterface.
    loadInterface(Parser.parseString(buildInterfaceString), conjunct = false)
  }

  def buildInterfaceString : String ={
    def getIDsOfFormalizedReqs() = {
      // Keeps only requirement ids that have at least one formalized requirement; prepending gives
      // the reverse of the map's iteration order.
      formalizedunformalizedRelation.foldLeft(List[String]())((e, a) => a match {case (b, c) => if (c.isEmpty) e else b :: e})
    }
    // The tail is folded in reverse: for [a, b, c] this gives "req a, c, b". An empty list gives
    // "req ".
    def reqDefs(usedReqs: List[String]) = "req " + usedReqs.headOption.getOrElse("") + usedReqs.drop(1).map (req => ", " + req).foldLeft[String]("")((a: String, b: String) => b + a) + "\n"
    def variablesDefs(typ: String, variables: List[(String, String, String)]) =
      // Example: "input a : int, b : bool\n"; an empty list still produces the section keyword as
      // "input \n".
      if (variables.isEmpty) typ + " " + "\n"
      else typ + " " + (if (variables.headOption.isDefined) variables.map(a => a match {case (loc, typ, init) => loc + " : " + typ}).reduceLeft((a, b) => a + ", " + b)) + "\n"
    // Entries with an empty initial value are skipped, and later entries come first: x = 1 and y =
    // 2 give "y = 2 and x = 1". reduceLeft throws when all three variable lists are empty.
    def init(variables: List[(String, String, String)]) = variables.map(a => a match {case (loc, typ, init) => if (init.isEmpty) "" else loc + " = " + init}).reduceLeft((a, b) => if (!b.isEmpty && !a.isEmpty) b + " and " + a else if (b.isEmpty) a else b)
    def sort(list : List[String]) : List[String] = {
      // Lines start with "{", so the key is the text inside the braces up to the first "}",
      // lowercased; the result is in descending key order.
      list.sortBy(w => w.substring(1, w.indexOf('}')).toLowerCase()).reverse
    }
    def requirements() : String = {
      def join(e: String, f: String) = if (!e.isEmpty && !f.isEmpty) e + "," + f else e + f
      // For each formalized requirement f, the braces list every requirement id whose relation
      // contains f, comma-joined with empty parts dropped. The fold reverses the descending sort,
      // so "{r2} ..." and "{R1} ..." come out R1 first.
      sort(formalizedRequirements.map(a => a match{case (a, b) => "{" + formalizedunformalizedRelation.map(b => b._2.map(d => if (d equals a) b._1 else "").foldLeft("")(join)).foldLeft("")(join) + "} " + b +"\n"}).toList).foldLeft("")((a, b) => b + a)
    }
    // The layout is the req line, the input, output and internal sections, "end", the init line,
    // then one "{ids} text" line per formalized requirement.
    def collectWholeString(usedReqs: List[String]) = reqDefs(usedReqs) + variablesDefs("input", inputVariables) + variablesDefs("output", outputVariables) + variablesDefs("internal", internalVariables) + "end\n" + init(inputVariables ::: outputVariables ::: internalVariables) + "\n" +
      requirements()

    collectWholeString(getIDsOfFormalizedReqs())
  }

  def saveInterface(dest : File): Unit ={
    val writer = new PrintWriter(dest)
    writer.write(PrettyPrinter.prettyPrint(currentInterface))
    writer.close()
  }
  def storeFormalizedReqAsInterface(dest : File): Unit ={
    val writer = new PrintWriter(dest)
    // Writes the generated text without parsing it, so nothing is checked here.
    writer.write(buildInterfaceString)
    writer.close()
  }

  def setReferencePoint(selectedIndices : Set[Int]) = {
    // The Set is turned into a List in the Set's iteration order; an index past the end of
    // contracts_ throws. incrementalTCG2 requires this to have been called.
    val contracts = (for(index <- selectedIndices) yield contracts_(index)).toList
    val initConstraint = initConstraint_.get
    referencePoint = Some((initConstraint, contracts))
  }

  def debugVector(v : List[(Int, String, String)]): Unit = v match{
    case List() =>
    case (a,b,c) :: xs =>
      // Each (step, name, value) prints as name_step=value, for example (3, "x", "5") gives x_3=5.
      println(b+"_"+a+"="+c)
      debugVector(xs)
  }
  /**
   * Prints each vector in turn, separated by a line of dashes.
   */
  def debugEX(ex : List[List[(Int, String, String)]]) : Unit = ex match {
    case List() =>
    case x :: xs =>
      debugVector(x)
      println("------")
      debugEX(xs)
  }
  /**
   * Repeats until some input vector extends to a full test case, or gives None when no input
   * vector is left. Each vector is added to ex, so the next createInputVector call excludes it. i
   * counts how many vectors were discarded.
   */
  def incrementalTCG2(depth : Int, selectedIndices : Set[Int], g : Guarantee, meaningful : Boolean) : Option[TestCase] = {
    require(referencePoint.isDefined)
    var i = -1
    var ex : List[List[(Int, String, String)]] = List()
    var result : Option[TestCase] = None
    while(result.isDefined == false){
      i += 1
      // Candidates come from the reference point's contracts and init constraint, while the
      // extension below checks them against the contracts at selectedIndices of contracts_.
      val next = createInputVector(depth, referencePoint.get._2, referencePoint.get._1, g, ex, meaningful)
      if (next.isEmpty) return None
      inputVector_ = next.get
      // Runs with no writer and no extended test purpose; it sets testCase_ on every attempt,
      // including failed ones.
      result = extendInputVectorToTestCase(selectedIndices, g, None, depth, "", false, false, meaningful, false)
      ex = inputVector_ :: ex
    }
    println("Backtracking:"+i)
    result
  }
  /**
   * Finds the inputs of a model for the given contracts and test purpose that differs from every
   * vector in ex. Only the inputs of the TestCase built from the model are returned.
   */
  def createInputVector(depth : Int, contracts : List[Contract], initConstraint : InitConstraint, g : Guarantee, ex : List[List[(Int, String, String)]], meaningful : Boolean) : Option[List[(Int, String, String)]] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()
    // push init constraint
    if(debug)println("Pushing Init Constraint On SMT")
    mySolver.pushInitConstraint(initConstraint, symbolTable.get)

    var pushCounter = 0;
    for(x <- ex){
      pushCounter +=1;
      // Each earlier vector is pushed in negated form so that the solver cannot return the same
      // input assignment again.
      mySolver.pushNegatedVarValues(x, DB.symbolTable.get, depth)
    }

    if(debug)println("Pushing Selected Contracts On SMT")
    for(x <- contracts){
      pushCounter += 1
      mySolver.pushContract(x,depth,symbolTable.get)
    }
    if(debug)println("Pushing Test Purpose On SMT")
    if(debug)println(g)
    mySolver.pushTestPurpose(g, depth, symbolTable.get, false)

    // Any answer other than Some(false) in the first component, including None, is read as a
    // model.
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)
        result = Some(new TestCase(res,depth,symbolTable.get, contracts, initConstraint))
    }
    // The pops must stay balanced with the pushes above: pushCounter counts one per excluded
    // vector and per contract, and two more pops follow.
    for(x <- (0 until pushCounter)){mySolver.pop}
    mySolver.pop
    mySolver.pop

    val end = System.currentTimeMillis()
    if(debug) println(end-start)
    // None when the constraints are unsatisfiable
    result.map(_.inputs_)
  }

  /**
   * This is the offset variant of incrementalTCG. After each failure the offset grows by half of
   * itself, by at least one and up to depth, for example 4, 6, 9, 10 for depth 10. Recursion ends
   * when a model is found or offset reaches depth.
   */
  def offsetIncrementalTCG(offset : Int, depth : Int, selectedIndices : Set[Int]) : Option[TestCase] = {
    bt_ = bt_ + 1
    println("Backtracking - new offset:"+offset)
    var result : Option[TestCase] = None
    if(offset < depth) {
      // Relies on the init constraint, contracts and test purpose that the seven-argument
      // offsetIncrementalTCG left on the solver stack; only the part of the input vector selected
      // by offset is added and popped again.
      mySolver.pushInputVectorPostFix(inputVector_, symbolTable.get, offset)
    }
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)
        // Like the other methods, every answer other than Some(false), including None, is turned
        // into a TestCase.
        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
    }

    if(offset < depth){mySolver.pop} // pop input vector
    if(result.isDefined == false && offset != depth){
      // Example: offset 9 with depth 10 gives 9 + 4 = 13, capped to 10. From offset 0 the next
      // offset is 1, since the step is at least one.
      result = offsetIncrementalTCG(math.min(depth, offset+math.max(1, offset/2)), depth, selectedIndices)
    }else{
      // Reached on success or after the check at offset == depth, so testCase_ becomes None when
      // no offset worked; inputVector_ changes only on success.
      testCase_ = result
      if(result.isDefined){inputVector_ = result.get.inputs_}

    }
    result
  }

  /**
   * Like the offset variant but shrinking the pushed part of the input vector: length is passed to
   * pushInputVector and halved on each failure, for example 10, 5, 2, 1, 0.
   */
  def incrementalTCG(length : Int, depth : Int, selectedIndices : Set[Int]) : Option[TestCase] = {
    bt_ = bt_ + 1
    println("Backtracking - new length:"+length)
    var result : Option[TestCase] = None
    // At length 0 no input vector is pushed, so the check uses only the constraints left on the
    // stack by the seven-argument incrementalTCG.
    if(length > 0){
      mySolver.pushInputVector(inputVector_, symbolTable.get, length)
    }
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)
        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
    }

    if(length > 0){mySolver.pop} // pop input vector
    if(result.isDefined == false && length != 0){
      // Integer division ends the recursion: any positive length reaches 0 after a finite number
      // of halvings.
      result = incrementalTCG(length/2, depth, selectedIndices)
    }else{
      testCase_ = result
      if(result.isDefined){inputVector_ = result.get.inputs_}

    }
    result
  }

  def offsetIncrementalTCG(selectedIndices: Set[Int], g: Guarantee, writer: Option[Writer], depth : Int, path : String, symbolicOutputs : Boolean, hideInternals : Boolean): Option[TestCase] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()
    // push init constraint
    if(debug)println("Pushing Init Constraint On SMT")
    require(initConstraint_.isEmpty == false, "Init constraint not set")
    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)

    // push selected contract
    if(debug)println("Pushing Selected Contracts On SMT")
    mySolver.pushSelectedContractsOnSMT(selectedIndices, None, depth, contracts_, symbolTable.get, false)

    // push requirement
    if(debug)println("Pushing Test Purpose On SMT")
    mySolver.pushTestPurpose(g, depth, symbolTable.get, false)

    // push input vector
    if(debug)println("pushing Input Vector")
    // The whole input vector is pushed first; only if that is unsatisfiable do the backtracking
    // calls relax it.
    mySolver.pushInputVector(inputVector_, symbolTable.get, inputVector_.length)

    // get result
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)

        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
        // Only a model found here is written to writer; one found by the recursive call below is
        // returned but not written.
        if(writer.isDefined){
          if(symbolicOutputs)result.get.writeSymbolicTestCase(writer.get, hideInternals)
          else result.get.writeToFile(writer.get, hideInternals)
        }
    }

    mySolver.pop

    if(result.isDefined){
      testCase_ = result // set current testcase
      val end = System.currentTimeMillis()
      if(debug)println(end-start)
      result
    }else{
      // The first offset is half of the step index of the last input entry, for example 9 gives 4;
      // an empty inputVector_ throws here.
      result = offsetIncrementalTCG(inputVector_.last._1/2,depth,selectedIndices)
      mySolver.pop
      mySolver.pop
      val end = System.currentTimeMillis()
      if(debug)println(end-start)
      result
    }
  }

  def incrementalTCG(selectedIndices: Set[Int], g: Guarantee, writer: Option[Writer], depth : Int, path : String, symbolicOutputs : Boolean, hideInternals : Boolean) : Option[TestCase] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()
    // push init constraint
    if(debug)println("Pushing Init Constraint On SMT")
    require(initConstraint_.isEmpty == false, "Init constraint not set")
    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)

    // push selected contract
    if(debug)println("Pushing Selected Contracts On SMT")
    mySolver.pushSelectedContractsOnSMT(selectedIndices, None, depth, contracts_, symbolTable.get, false)

    // push requirement
    if(debug)println("Pushing Test Purpose On SMT")
    mySolver.pushTestPurpose(g, depth, symbolTable.get, false)

    // push input vector
    println("pushing Input Vector")
    mySolver.pushInputVector(inputVector_, symbolTable.get, inputVector_.length)

    // get result
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)

        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
        if(writer.isDefined){
          if(symbolicOutputs)result.get.writeSymbolicTestCase(writer.get, hideInternals)
          else result.get.writeToFile(writer.get, hideInternals)
        }
    }

    mySolver.pop

    if(result.isDefined){
      testCase_ = result // set current testcase
      val end = System.currentTimeMillis()
      if(debug)println(end-start)
      result
    }else{
      // The first length is half of the step index of the last input entry; an empty inputVector_
      // throws here.
      result = incrementalTCG(inputVector_.last._1/2,depth,selectedIndices)
      mySolver.pop
      mySolver.pop
      val end = System.currentTimeMillis()
      if(debug)println(end-start)
      result
    }
  }

  /**
   * Checks whether the current inputVector_ can be completed to a full test case under the init
   * constraint, the selected contracts and the test purpose. The input vector is pushed before the
   * other constraints, and extendedTP selects a variant that also receives depth.
   */
  def extendInputVectorToTestCase(selectedIndices: Set[Int], g: Guarantee, writer: Option[Writer], depth : Int, path : String, symbolicOutputs : Boolean, hideInternals : Boolean, meaningful : Boolean, extendedTP : Boolean): Option[TestCase] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()

    // push input vector
    if(extendedTP){
      mySolver.pushInputVectorImprovedTP(depth, inputVector_, symbolTable.get)
    }else{
      mySolver.pushInputVector(inputVector_, symbolTable.get)
    }

    // push init constraint
    if(debug)println("Pushing Init Constraint On SMT")
    require(initConstraint_.isEmpty == false, "Init constraint not set")
    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)

    // push selected contract
    if(debug)println("Pushing Selected Contracts On SMT")
    mySolver.pushSelectedContractsOnSMT(selectedIndices, None, depth, contracts_, symbolTable.get, meaningful)

    // push test purpose
    if(debug)println("Pushing Test Purpose On SMT")
    mySolver.pushTestPurpose(g, depth, symbolTable.get, false)

    // get result
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)

        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
        if(writer.isDefined){
          if(symbolicOutputs)result.get.writeSymbolicTestCase(writer.get, hideInternals)
          else result.get.writeToFile(writer.get, hideInternals)
        }
    }

    mySolver.pop
    mySolver.pop
    mySolver.pop
    // testCase_ is overwritten even when no model was found, but inputVector_ is left as it was.
    testCase_ = result
    val end = System.currentTimeMillis()
    if(debug)println(end-start)
    result
  }
  def generateTestCases2(testPurpose: String, depth : Int, testCase : File) : Option[TestCase] = {
    require(symbolTable.isDefined)
    // The test purpose text must parse as a guarantee; a parse failure throws at .get, and type
    // checking runs against the loaded symbol table.
    val tp = Parser.parseStringAsGuarantee(testPurpose).get
    TypeChecker.typeCheck(tp, symbolTable, inAssumption = false)
    val writer = Some(new FileWriter(testCase))
    // Uses every contract, no mutated contract, concrete outputs, hidden internals, meaningful =
    // true and the old test purpose encoding.
    generateTestCases((0 until contracts_.length).toSet, None, tp, writer, depth, "", false, true, true, false)
  }
  /**
   * On a model this sets both testCase_ and inputVector_, which the backtracking methods and
   * extendInputVectorToTestCase then reuse; on no model both keep their earlier values.
   */
  def generateTestCases(selectedIndices: Set[Int], mutatedContract: Option[Contract], g: Guarantee, writer: Option[Writer], depth : Int, path : String, symbolicOutputs : Boolean, hideInternals : Boolean, meaningful : Boolean, newEncoding : Boolean): Option[TestCase] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()

    // push init constraint
    if(debug)println("Pushing Init Constraint On SMT")
    require(initConstraint_.isEmpty == false, "Init constraint not set")
    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)

    // push selected contract
    if(debug)println("Pushing Selected Contracts On SMT")
    // mutatedContract and meaningful are passed on to the solver unchanged; how they alter the
    // pushed contracts is decided there.
    mySolver.pushSelectedContractsOnSMT(selectedIndices,mutatedContract, depth, contracts_, symbolTable.get, meaningful)

    // push test purpose
    if(debug)println("Pushing Test Purpose On SMT")
    if(debug)println(g)
    mySolver.pushTestPurpose(g, depth, symbolTable.get, newEncoding)

    // get result
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)

        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
        if(writer.isDefined){
          if(symbolicOutputs)result.get.writeSymbolicTestCase(writer.get, hideInternals)
          else result.get.writeToFile(writer.get, hideInternals)
        }
        testCase_ = result
        inputVector_ = result.get.inputs_
    }

    mySolver.pop
    mySolver.pop
    mySolver.pop
    val end = System.currentTimeMillis()
    if(debug)println(end-start)
    result
  }

  def generateTimedTestCases(selectedIndices: Set[Int], g: Guarantee, writer: Option[Writer], depth : Int, path : String, symbolicOutputs : Boolean, hideInternals : Boolean): Option[TestCase] = {
    val start = System.currentTimeMillis();
    var result : Option[TestCase] = None;

    mySolver.clearZ3()

    // push init constraint
    if(debug) println("Pushing Init Constraint On SMT")
    require(initConstraint_.isEmpty == false, "Init constraint not set")
    mySolver.pushInitConstraint(initConstraint_.get, symbolTable.get)

    // push selected contract
    if(debug) println("Pushing Selected Contracts On SMT")
    // Uses the time-aware push of the contracts; the extra timestep and _t variables added to the
    // symbol table below are what the TestCase reads from its model.
    mySolver.pushSelectedContractsOnSMTWithTime(selectedIndices, depth, contracts_, symbolTable.get)

    // push test purpose
    if(debug) println("Pushing Test Purpose On SMT")
    if(debug) println(g)
    mySolver.pushTestPurpose(g,depth, symbolTable.get, false)

    val saver = symbolTable

    // Adds "timestep" and the time-extended copy v_t of every variable only for reading the model
    // into the TestCase. The saved table is restored after the pops, so later calls see the table
    // without them.
    symbolTable = Some(saver.get.varMap.foldLeft(saver.get.addVariable("timestep", Double, Internal))((t, v) => t.addVariable(v._1 + "_t", v._2._1, Internal)))

    // get result
    mySolver.checkAndGetModel match{
      case (Some(false), _) =>
        if(debug)println("Model not consistent")
      case (_, res) =>
        if(debug)println(res)

        result = Some(new TestCase(res, depth, symbolTable.get, (for(index <- selectedIndices) yield contracts_(index)).toList, initConstraint_.get))
        if(writer.isDefined){
          if(symbolicOutputs)result.get.writeSymbolicTestCase(writer.get, hideInternals)
          else result.get.writeToFile(writer.get, hideInternals)
        }
        testCase_ = result
        inputVector_ = result.get.inputs_
    }
    mySolver.pop
    mySolver.pop
    mySolver.pop
    val end = System.currentTimeMillis()
    if(debug)println(end-start)
    // If anything between the table change and this line throws, symbolTable stays extended.
    symbolTable = saver
    result
  }

  // writes all requirements into a separate file, each field terminated by '#'
  def writeReqFile(dest : File): Unit = {
    val writer : PrintWriter= new PrintWriter(dest)

    // The header forms four '#'-separated fields, which loadReqFile skips. An entry ("R1",
    // ("text", "x > 0")) is written as "R1"#text#x > 0#"#, with entries sorted by id.
    writer.write("ID\"#\"Requirement Text\"#\"Formalized\"#\"#")
    DB.unformalizedPlusFormalizedRequirements.toList.sortBy(c => c._1).foreach(entry => writer.write("\"" + entry._1 + "\"#" + entry._2._1 + "#" + entry._2._2 + "#" + "\"#"))
    writer.close()
  }

  // reads the requirements file into the requirement data structures
  def loadReqFile(source : File) : Unit = {
    // each requirement consists of four '#'-separated fields: id, informal text, formal text, terminator
    def loop(array: Array[String], i: Int): Unit = {
      // id, informal and formal are defs, so they are read only after the length check. A '#'
      // inside a text would shift every later field.
      def id = array.head.replaceAll("\n", "").replaceAll("\"", "")
      def informal = array.tail.head.replaceAll("\n", " ")
      def formal = array.tail.tail.head.replaceAll("\n", " ")
      // The loop stops when fewer than four fields remain, so a trailing partial group is ignored.
      if (array.length >= 4) {
        unformalizedRequirements.update(id, informal)
        if (formal.isEmpty){
          formalizedunformalizedRelation.update(id, List())
        }
        else
        {
          // The counter i advances for every requirement, formalized or not: R1 formalized, R2
          // empty and R3 formalized give formal0 and formal2.
          formalizedRequirements.update("formal" + i, formal)
          formalizedunformalizedRelation.update(id, List("formal" + i))
        }
        loop(array.tail.tail.tail.tail, i + 1)
      }
    }

    // Loading adds to unformalizedRequirements, formalizedRequirements and
    // formalizedunformalizedRelation without clearing them, so entries from an earlier file remain
    // unless overwritten.
    DB.unformalizedPlusFormalizedRequirements = new mutable.HashMap[String, (String, String)]()
    val sourceFile = Source.fromFile(source)
    val lines = sourceFile.mkString
    val map = lines.split("#")
    // The first four fields are the header written by writeReqFile.
    loop(map.tail.tail.tail.tail, 0)
    sourceFile.close()
  }

  /**
   * Runs the check on all contracts; checkConsistency2 returns only the verdict, and
   * checkConsistency3 returns the messages as a java.util.List for Java callers.
   */
  def checkConsistency2(depth : Integer, minInt : Integer, maxInt : Integer) : Boolean = {
    checkConsistency((0 until contracts_.length).toSet, depth, minInt, maxInt)._1
  }
  def checkConsistency3(depth : Integer, minInt : Integer, maxInt : Integer) : java.util.List[String] = {
    checkConsistency((0 until contracts_.length).toSet, depth, minInt, maxInt)._2.asJava
  }
  def checkConsistency(selectedIndices: Set[Int], depth : Integer, minInt : Integer, maxInt : Integer) : Tuple2[Boolean, List[String]] = {
    val start = System.currentTimeMillis()
    // Runs an open, non-pairwise check bounded by depth, with integers limited to minInt and
    // maxInt; the elapsed milliseconds are printed whether or not debug is set.
    val res = new Checker(mySolver, symbolTable.get, initConstraint_.get, contracts_,new Translator).checkConsistency(selectedIndices, depth, open = true, pairwise = false, minInt = minInt, maxInt = maxInt)
    println(System.currentTimeMillis()-start)
    res
  }
}
