/*
 * Builds 480 test purposes, each a conjunction of a state condition and an input condition. It
 * generates a test case for each against the interface loaded from interfaces/avl489.txt, then
 * logs which test cases are redundant. The depth loop calls generateTestCases2 on each purpose
 * still lacking a test case, trying depths 0 to 7 in order, so a purpose gets the result of the
 * smallest depth that yields one. Found test cases are collected in testCases by purpose index,
 * timed, and finally compared pairwise with isIncludedIn, with all progress written to log.txt.
 */
import at.ac.welrenix.conjunctive.api.DataBase
import at.ac.welrenix.conjunctive.parser.PrettyPrinter
import at.ac.welrenix.conjunctive.translation.{AndExpression, EqualsExpression, Expression, NotExpression, IdentifierExpression, ConstantIntegerExpression}
import java.io._

object ASE14_Experiments extends App {
  /**
   * Returns 32 conjunctions, one for each of the 8 state values paired with busy or not busy and
   * online or not online. Because each is prepended, the list starts with state == 14, not busy,
   * not online and ends with state == 0, busy, online.
   */
  def states: List[Expression] = {
    val iStates = List(new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(0)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(1)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(2)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(9)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(10)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(11)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(12)),
		       new EqualsExpression(IdentifierExpression("state", false), ConstantIntegerExpression(14)))
    // Each flag list holds the identifier and its negation, so both truth values are covered.
    val busy = List(new IdentifierExpression("busy", false), new NotExpression(new IdentifierExpression("busy", false)))
    val online = List(new IdentifierExpression("online", false), new NotExpression(new IdentifierExpression("online", false)))

    // every combination of state, busy flag and online flag
    var result = List[AndExpression]()
    // map is used only for its side effect on result, and the nested lists it returns are
    // discarded.
    iStates.map(s => busy.map(b => online.map(o =>
      result = new AndExpression(s, new AndExpression(b, o))::result)))
    result
  }

  /**
   * Fifteen input conditions: events 0 to 11 each with wait 0, then event 12 with wait 10, 20 and
   * 30.
   */
  def inputs: List[Expression] =
    List(new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(0)),
			   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(1)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(2)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(3)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(4)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(5)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(6)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(7)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(8)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(9)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(10)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(11)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(0))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(12)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(10))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(12)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(20))),
	 new AndExpression(new EqualsExpression(IdentifierExpression("event", true), ConstantIntegerExpression(12)),	
	 		   new EqualsExpression(IdentifierExpression("wait", true), ConstantIntegerExpression(30))))

  /**
   * A purpose's position here is its key in testCases and its number in log messages and in the
   * ASE/tp file name.
   */
  var tps = List[Expression]()
  /**
   * Maps a purpose index to the first test case found for it.
   */
  var testCases = Map[Int, at.ac.welrenix.conjunctive.tcg.TestCase]()
  
  // 32 states times 15 inputs gives 480 purposes. Prepending reverses the order, so tps(0) is
  // state == 0, busy, online together with event 12 and wait 30.
  states.map { s =>
    inputs.map { i =>
      val tp = new AndExpression(s, i)
      tps = tp::tps
    }
  }

  val myDB = new DataBase()
  myDB.loadFromFile(new File("interfaces/avl489.txt"), false)
  val logFileWriter = new FileWriter(new File("log.txt"))

  /**
   * Only generation is timed, and the redundancy check below falls outside start and end.
   */
  val start = System.currentTimeMillis()
  // d runs from 0 to 7 and is logged as depth 1 to 8.
  Range(0, 8).map { d =>
    logFileWriter.write("Depth " + (d + 1) + "\n")
    tps.indices.map { i =>
      // A purpose that already got a test case at a smaller depth is not tried again.
      if (!testCases.isDefinedAt(i)) {
      val tpS = PrettyPrinter.prettyPrint(tps(i))
      println(tpS)
      val tc = new File("ASE/tp" + i + ".txt")
      // The database is reset before each call, and getTestCase is read straight after generation
      // on the same database.
      myDB.resetTC
      myDB.generateTestCases2(tpS, d, tc)
      	if (myDB.getTestCase.isDefined) {
      	  testCases = testCases + (i -> myDB.getTestCase.get)
	  
      	  logFileWriter.write("Created test case for purpose " + i + "\n")
      	}
      }
    }
  }

  val end = System.currentTimeMillis()

  logFileWriter.write("Test case generation needed " + (end - start) + "ms\n")

  // a test case included in another one is redundant
  var redundant = Set[Int]()
  // Compares every ordered pair, so 480 test cases mean about 230,000 inclusion checks. If two
  // test cases include each other, only the first one found included is marked redundant.
  testCases.keys.map { k1 =>
    testCases.keys.map { k2 =>
      // Skipping a k2 already marked redundant means a redundant test case never causes another to
      // be marked. k1 is still checked when already redundant, so it can be logged as included
      // more than once.
      if (k1 != k2 && !redundant.contains(k2)) {
        if (testCases(k1).isIncludedIn(testCases(k2))) {
  	  logFileWriter.write("TestCase " + k1 + " is included in " + k2 + "\n")
  	  redundant = redundant + k1
        }
      }
    }
  }

  // Each redundant index is logged once here because redundant is a set, unlike the per-pair lines
  // above.
  redundant.map { i =>
    logFileWriter.write("TestCase " + i + " is redundant\n")
  }

  // Closing flushes the buffered log into log.txt.
  logFileWriter.close()
}
