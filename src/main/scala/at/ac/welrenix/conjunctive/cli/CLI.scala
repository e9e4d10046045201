package at.ac.welrenix.conjunctive.cli

import java.io.File

import at.ac.welrenix.conjunctive.parser.{Int, Bool, Type}
import at.ac.welrenix.conjunctive.animator.Animator
import at.ac.welrenix.conjunctive.api.DB
import at.ac.welrenix.conjunctive.parser._
import at.ac.welrenix.conjunctive.translation.ReqDecl

object CLI {

  /**
   * Both lists must have the same length; any mismatch throws instead of asking a partial vector.
   */
  private def askValues(vars:List[String],types:List[Type]) : List[Value] = (vars,types) match {
    case ((x :: xs),(y :: ys)) => askValue(x,y) :: askValues(xs, ys)
    case (Nil, Nil) => Nil
    case _ => throw new RuntimeException("length error")
  }

  // Keeps asking until the entered text parses as a value of the given type
  private def askValue(`var`:String,`type`:Type) : Value = {
    val qString = `var` + ":" + `type`
    println(qString)
    val r = readLine()
    // At the end of standard input no answer can come, so the animation ends here.
    if (r == null) throw new java.io.EOFException("standard input ended")
    try {
        `type` match {
          case Int => IntValue(Integer.parseInt(r))
          case Bool => BooleanValue(r.toBoolean)
        }
      } catch {
        // Any failure, including a parse error or an unmatched type, prompts again by recursion,
        // so every retry adds a stack frame.
        case _ : Throwable => println("Try again") ; askValue(`var`,`type`)

      }

  }
  def askVector(question:String, vars:IndexedSeq[String], types:IndexedSeq[Type]) : List[Value] = {
    println(question)
    askValues(vars.toList,types.toList)
  }

  def animate = {
    println("Beginning to animate")
    val animator = new Animator(DB.currentInterface)

    println("Step 0")
    // We begin by telling the user the restriction he has to fulfill at least
    println("Output Constraint")
    println(animator.getOutputString(0,false,false))
    // In a matrix of questions, we now ask the user to fulfill it
    val outvars = animator.outvars.mkString(", ")
    val outvarTypes = animator.outvars.map(DB.symbolTable.get.getType)

    val inputvarTypes = animator.inputvars.map(DB.symbolTable.get.getType)

    val actualOutputs = askVector("Please provide actual values from SUT for the variables", animator.outvars, outvarTypes).map(_.toString)

    // Once this is done, we can inform our animator of the choices taken.
    val depth = List.fill(outvars.length)(0)
    // zipped stops at the shortest of the three lists, so each triple is (step, variable, entered
    // value) and step 0 uses depth 0.
    val ov = (depth,animator.outvars,actualOutputs).zipped.toList

    val provideOutput = animator.provideOutput(ov, 0)
    // Finally, we inform the user if he passed this step successfully
    if(provideOutput) println("Initial contract fulfilled") else println("Initial contract violated")
    // Now in a loop, we go on requesting variables from the user and updating our Constraint-Set.
    var i = 0
    // This loop never ends by itself; only an exception, such as the end of standard input, or
    // ending the process stops it.
    while (true) {
      i = i + 1
      println("Step " ++ i.toString)
      // Every input and output of this step is tagged with the step number i.
      val depth = List.fill(animator.inputvars.size)(i)
      // We first ask the user to provide input variables
      val inputValues = askVector("Please provide input values for the variables", animator.inputvars, inputvarTypes).map(_.toString)
      val iv = (depth,animator.inputvars,inputValues).zipped.toList
      // ... and apply them to the system
      animator.provideInput(iv, 1)
      // We also tell him in which range his outgoing variables should be
      println("Output Constraint")
      println(animator.getOutputString(i,false,false))
      // ... obtain the actual ones ...
      val ovi = (List.fill(animator.outvars.size)(i), animator.outvars, askVector("Please provide actual values from SUT for the variables", animator.outvars, outvarTypes).map(_.toString)).zipped.toList
      // ... and forward them to the animator
      val provideOutput = animator.provideOutput(ovi, i)
      // Finally, we inform the user if he passed this step successfully
      if(provideOutput) println("All contracts fulfilled") else println("Some contract violated")
    }
  }
  def main(args: Array[String]) {

    val usage = """
      Usage: CLI...
      """
    // The usage text is only printed; with no arguments the missing interface below ends the run.
    if (args.length == 0) println(usage)
    val arglist = args.toList
    type OptionMap = Map[Symbol, String]
    def isSwitch(s : String) = (s.charAt(0) == '-')
    // Options with a value consume two tokens and flags one; a repeated option keeps its last
    // value, and a value option given last throws.
    def nextOption(map : OptionMap, list: List[String]) : OptionMap = {
      list match {
        case Nil => map
        case "--interface" :: value :: tail =>
          nextOption(map ++ Map('interface -> value), tail)
        case "--depth" :: value :: tail =>
          nextOption(map ++ Map('depth -> value), tail)
        case "--reqs" :: value :: tail =>
          nextOption(map ++ Map('reqs -> value), tail)
        case "--tp" :: value :: tail =>
          nextOption(map ++ Map('tp -> value), tail)
        case "--consistency" :: tail =>
          nextOption(map ++ Map('consistency -> "yes"), tail)
        case "--animate" :: tail =>
          nextOption(map ++ Map('animate -> "yes"), tail)
        case "--output" :: value :: tail =>
          nextOption(map ++ Map('output -> value), tail)

        case other => throw new RuntimeException("unknown command")

      }

    }
    val options = nextOption(Map(),arglist)
    var depth = 20
    if (options.get('interface).isEmpty) {
      println("No interface to load, quitting")
      return

    }
    val file = new File(options.get('interface).get)
    // The interface must be loaded first, because requirement indices are looked up in DB.
    DB.loadFromFile(file,conjunct = false)

    // Stays empty when no requirements are chosen, and is then passed empty to the consistency
    // check.
    var indices : Set[Int] = Set.empty

    // If we have a set of chosen requirements:
    if (options.get('reqs).isDefined) {
      // Obtain the names
      val chosenReqs : List[ReqDecl] = Parser.parseStringAsReqDecls(options.get('reqs).get)
      // Select the relevant constraints
      indices = chosenReqs.foldLeft(Set.empty : Set[Int])((x,y) => x.union(DB.getConstraintIndicesByReqId(y.ident)))
      println("The chosen requirements correspond to the following contracts: " ++ indices.toString())
    }
    if (options.get('depth).isDefined) {
      // A non-numeric depth throws here; otherwise it replaces the default of 20.
      depth = Integer.parseInt(options.get('depth).get)
      println("New depth chosen: " ++ depth.toString)
    }
    if (options.get('consistency).isDefined) {
      val text = if (DB.checkConsistency(indices.toSet, depth, -1, 100)._1) "requirements are consistent" else "requirements are not consistent"
      println(text)

    }
    if (options.get('tp).isDefined && options.get('output).isDefined) {
      val text = if (DB.generateTestCases2(options.get('tp).get, depth, new File(options.get('output).get)).isDefined) "test case generated" else "no test case found"
      println(text)

    }
    if (options.get('animate).isDefined) {
      animate

    }

  }
}
