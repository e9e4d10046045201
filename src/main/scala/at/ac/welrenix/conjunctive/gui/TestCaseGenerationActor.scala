/*
 * Generates one test case for a typed-in test purpose on an actor thread: the text is parsed and
 * type-checked, then passed to timed or untimed generation at the chosen depth, and the label
 * shows success or the failure.
 */
package at.ac.welrenix.conjunctive.gui

import scala.swing._
import at.ac.welrenix.conjunctive.parser._
import at.ac.welrenix.conjunctive.api.DB

class TestCaseGenerationActor(component: Component, testPurposeText: String, selectedIndices: Set[Int], checkResultLabel: Label, 
  	symbolicOutput: Boolean, hideInternals: Boolean, timedTestCases: Boolean, meaningful: Boolean)
	extends scala.actors.Actor {

	def act() {
		try {
		    
				val depthInput = Dialog.showInput(component, "Please Specify Search Depth", initial="5")
				// The entered depth is reduced by one, so the default 5 searches to depth 4.
				val d: Int = depthInput.getOrElse("5").toInt - 1

        val tp = Parser.parseStringAsGuarantee(testPurposeText).get
        TypeChecker.typeCheck(tp, DB.symbolTable, false)
        
        val start = System.currentTimeMillis()
				val r = if (timedTestCases)
								DB.generateTimedTestCases(selectedIndices, tp, None, d, "", symbolicOutput, hideInternals)
							  else
								DB.generateTestCases(selectedIndices, None, tp, None, d, "", symbolicOutput, hideInternals, meaningful, false)
				val end = System.currentTimeMillis()
				
				println(end-start)

				if (r.isDefined) GUI.displaySuccess("Test case successfully generated", checkResultLabel) else throw new RuntimeException("Could not generate test cases")
			} catch {
			  // Failures are shown in the label and then rethrown, ending the actor.
			  case e: RuntimeException => 
			    GUI.displayException(e, checkResultLabel) 
			    throw e
			}
	}}
