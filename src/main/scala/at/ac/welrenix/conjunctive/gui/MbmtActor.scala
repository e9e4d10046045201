/*
 * Generates test cases by mutation: each mutant of a selected contract becomes a test purpose that
 * keeps the other contracts satisfied, enables the mutant and demands an output the original
 * forbids. Depths run from 0 up to the entered depth until one yields a test. A killed mutant is
 * re-run from its assumption alone to get a full test case, written to a numbered file unless an
 * identical one exists. Counters feed the progress label and the console statistics.
 */
package at.ac.welrenix.conjunctive.gui

import scala.swing._
import java.io.File
import at.ac.welrenix.conjunctive.parser._
import at.ac.welrenix.conjunctive.translation.{System => _, _}
import at.ac.welrenix.conjunctive.api.DB
import at.ac.welrenix.conjunctive.mutationtesting._
import scala.collection.mutable.HashMap
import java.io.PrintWriter

class MbmtActor(component: Component, selectedIndices: Set[Int], checkResultLabel: Label, 
  	symbolicOutput: Boolean, hideInternals: Boolean, timedTestCases: Boolean, meaningful: Boolean)
	extends scala.actors.Actor {

	def act() {
		try {
		  
			val depthInput = Dialog.showInput(component, "Please Specify Search Depth", initial="5")
			// A cancelled dialog falls back to 5; non-numeric text throws and ends up in the catch
			// below.
			val depth: Int = depthInput.getOrElse("5").toInt
			 GUI.displayProcessing(checkResultLabel)
			 
			val time = System.currentTimeMillis()
			
  		var tcList : List[List[(Int,String,String)]] = List()

  		val selectedContracts : Set[Contract] = selectedIndices.map(DB.contracts_)
  		// Counts killed mutants per depth that first produced a test; keys 0 to depth are pre-set
  		// so the final printout finds each one.
  		var map : HashMap[Int, Int] = HashMap()
  		for{d <- 0 to depth} yield {
  		  map += (d -> 0)
  		}
  		var counter = 0
  		var mutsize = 0
  		var mutnum = 0
  		var mutnumUnique = 0
  		
  		// Accumulates milliseconds spent on depths where no test was found, reported as time on
  		// equivalent mutants.
  		var equivtime : Double = 0  		
  		
      for{contr <- selectedContracts} yield {
        val mutants = Mutator.mutate(contr)        
        mutsize += mutants.size
        for{
          mutant <- mutants 
        } yield {   
          mutnum += 1
          var breaker = false
          // breaker stops the search at the first depth that yields a test, so with depth 5 a
          // mutant killed at depth 2 skips depths 3 to 5.
          for{d <- 0 to depth} yield {  
            if (!breaker) {
    
		  	    // specify that all non-mutated contracts must not be violated
		  	    val testPurposePart1 : Expression = selectedContracts.foldLeft(new BooleanConstant(true) : Expression){(all, one) => 
		  	      // The conjunction starts from true and adds assumption-implies-guarantee for
		  	      // every contract except the mutated one.
		  	      if(one != contr) new AndExpression(all, new ImpliesExpression(one.design.assumption.t, one.design.guarantee.t)) else all
		  	    }
		  	    // check that mutant is enabled, but changes output
		  			val testPurposePart2 : Expression = new AndExpression(mutant.design.assumption.t, new AndExpression(new NotExpression(contr.design.guarantee.t), mutant.design.guarantee.t))
		  			//Create Test purpose
					  val tp : Guarantee = new Guarantee(new AndExpression(testPurposePart2, testPurposePart1))
				  
            TypeChecker.typeCheck(tp, DB.symbolTable, false)
	        
  	        
	        val start = System.currentTimeMillis()
  			  val r = if (timedTestCases)
  								DB.generateTimedTestCases(selectedIndices, tp, None, d, "", symbolicOutput, hideInternals)
  							  else
  								DB.generateTestCases(selectedIndices, None, tp, None, d, "", symbolicOutput, hideInternals, meaningful, true)

            if (r.isDefined) {
              map += (d -> (map(d) + 1))
              breaker = true
              counter += 1
              checkResultLabel.text = "Processing: " + counter + " tests generated from " + mutnum + "mutants."
          
              // create assumption test purpose
              val tp : Guarantee = new Guarantee(mutant.design.assumption.t)
          
              // Rebuilds the test case from the mutant's assumption only, at the same depth where
              // the mutant was killed.
              val tc = DB.extendInputVectorToTestCase(selectedIndices, tp, None, d, "", symbolicOutput, hideInternals, meaningful, true)
              if (tc.isDefined) {
                // skip test cases that were already generated
                val sorted = tc.get.evaluations_.sortBy(r => (r._1, r._2, r._3)) 
                // Evaluations are sorted first, so two test cases with the same triples in another
                // order count as duplicates; only new ones are written, as 1.txt, 2.txt and so on
                // under ./tests.
                if (!tcList.contains(sorted)) {
                  mutnumUnique += 1
                  new File("./tests/").mkdir()
                  val file = new File("./tests/"+ mutnumUnique + ".txt")
                  file.createNewFile()
                  val writer: PrintWriter = new PrintWriter(file)
                  tc.get.writeToFile(writer, hideInternals)
                  tcList = sorted :: tcList
                } else println("TC already existing")
              } else println(d +": Original contract not enabled with mutants input parameters")
              
            } else equivtime += System.currentTimeMillis() - start
            }
          }
          // Mutants no depth could kill are reported with both pretty-printed contracts.
          if(!breaker){
            checkResultLabel.text = "Processing: " + counter + " tests generated from " + mutnum + "mutants."
            println("Not killed: " + PrettyPrinter.prettyPrint(contr) + " <   ===   > " + PrettyPrinter.prettyPrint(mutant))
          }
        }
      }

      if (counter == 0) throw new RuntimeException("Could not generate test cases")
      else {
        GUI.displaySuccess(counter + " test cases generated from " + mutsize + " mutants.", checkResultLabel)
        for{d <- 0 to depth} yield println(d + ": " + map(d))        
        println("Number of non-equal tcs: "+ tcList.size)
        println("Time spent on equiv. mutants: "+ equivtime)
        println("Complete approach took: "+ (System.currentTimeMillis()-time) + "ms.")
      }
		} catch {
			case e: RuntimeException =>  
			  GUI.displayException(e, checkResultLabel)
			  throw e
		}
	}}
