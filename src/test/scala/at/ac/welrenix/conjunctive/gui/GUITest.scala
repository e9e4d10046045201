/*
 * Starts the real GUI and operates it as a user would. Buttons are found by text in the component
 * tree and clicked on the Swing event thread, and the modal dialogs a click opens are filled in by
 * answer. Results are awaited by polling resultLabel's text or colour. GUI and DB are singletons,
 * so the loaded interface, selection, checkboxes and label colour left by one test carry over to
 * the next.
 */
package at.ac.welrenix.conjunctive.gui

import java.awt.{Color, Component, Container, Window}
import java.io.File
import javax.swing.{JButton, JDialog, JFileChooser, JLabel, JTextField}
import scala.swing.Swing
import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.api.DB
import at.ac.welrenix.conjunctive.api.Interfaces._
import at.ac.welrenix.conjunctive.mutationtesting.Mutator

/** Drives the window as a user does; needs a display (xvfb-run). */
class GUITest {
  // JUnit builds an instance per test method, so startup runs before each test.
  GUI.startup(Array())

  private def all(c: Component): Seq[Component] =
    // Lists a component before its children, depth first.
    c +: (c match { case p: Container => p.getComponents.toSeq.flatMap(all) case _ => Nil })

  private def waitFor(condition: => Boolean): Unit = {
    val deadline = System.currentTimeMillis + 60000
    // Polls every 100 ms for up to 60 seconds; the final check re-evaluates the condition.
    while (!condition && System.currentTimeMillis < deadline) Thread.sleep(100)
    assertTrue("timed out", condition)
  }

  /**
   * onEDT returns before the click runs; head throws if no button has that text.
   */
  private def click(text: String): Unit = Swing.onEDT(
    all(GUI.top.peer).collect { case b: JButton if b.getText == text => b }.head.doClick())

  /** Answers the next dialog: types text into an input dialog, or chooses a file. */
  private def answer(text: String): Unit = {
    // A def, so each use scans the open windows anew.
    def dialog = Window.getWindows.collectFirst { case d: JDialog if d.isVisible => d }
    waitFor(dialog.isDefined)
    val parts = all(dialog.get)
    Swing.onEDTWait(parts.collectFirst { case c: JFileChooser => c } match {
      // A file dialog gets the path and is approved.
      case Some(chooser) => chooser.setSelectedFile(new File(text)); chooser.approveSelection()
      case None =>
        // An input dialog gets the text in its first field and is confirmed with OK.
        parts.collect { case t: JTextField => t }.head.setText(text)
        parts.collect { case b: JButton if b.getText == "OK" => b }.head.doClick()
    })
    // Waits until the dialog closes, so the next answer cannot find the same dialog.
    waitFor(dialog.isEmpty)
  }

  private def label = GUI.resultLabel.text

  /**
   * Clears first, so the given indices are the whole selection, and none means empty.
   */
  private def select(indices: Int*): Unit = Swing.onEDTWait { GUI.contractList.selection.indices.clear(); GUI.contractList.selection.indices ++= indices }

  @Test def loadAndCheckConsistencyMarksContracts(): Unit = {
    click("Load interface")
    answer(file(contradicting).getPath)
    waitFor(label.startsWith("Loaded"))
    val items = GUI.contractList.listData
    assertEquals(List("<html>{r1} <font color = blue>assume</font> inc' <br> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
      "<font color = purple>guarantee</font> (c' = (c + 1))</html>"), items.take(1))
    select(0, 1)
    click("Check consistency")
    answer("2")
    // The consistency actor reports through resultLabel, with HTML text, red colour and an icon.
    waitFor(label.startsWith("<html>Inconsistent contracts"))
    assertEquals(Color.red, GUI.resultLabel.foreground)
    assertNotNull(GUI.resultLabel.icon)
    for (item <- items) {
      // Each row, rendered unselected, must carry a red font mark.
      val shown = GUI.contractList.renderer.componentFor(GUI.contractList, false, false, item, 0).peer.asInstanceOf[JLabel].getText
      assertTrue(shown.contains("<font color = red>"))
    }

    // Loads directly on the event thread, bypassing the file dialog.
    Swing.onEDTWait(GUI.load(file(counter)))
    select(0, 1)
    click("Check consistency")
    answer("2")
    waitFor(label == "Contracts are consistent")
  }

  @Test def testCaseForThePurposeIsSaved(): Unit = {
    Swing.onEDTWait(GUI.load(file(counter)))
    select(0, 1)
    // Symbolic output makes the saved file list constraints instead of values.
    Swing.onEDTWait { GUI.testPurpose.text = "c = 2"; GUI.symbolicOutput.selected = true }
    click("Generate test case")
    answer("4")
    waitFor(label == "Test case successfully generated")
    val saved = File.createTempFile("testcase", ".txt")
    click("Save test case")
    answer(saved.getPath)
    waitFor(read(saved).contains("Output Constraints:\n(c' = 2)"))
    assertTrue(read(saved).startsWith("Init Constraints:\n(c = 0)"))

    // the actors' errors reach the label
    Swing.onEDTWait(GUI.testPurpose.text = ") c = 2")
    click("Generate test case")
    answer("4")
    waitFor(GUI.resultLabel.foreground == Color.red)
    assertEquals("No result when parsing failed", label)
    // The colour is reset to black, so the next wait for red cannot pass on the old colour.
    Swing.onEDTWait { GUI.testPurpose.text = "c = 2"; GUI.resultLabel.foreground = Color.black }
    select()
    click("Generate test case")
    answer("4")
    waitFor(GUI.resultLabel.foreground == Color.red)
    assertEquals("requirement failed: No contract selected", label)
  }

  @Test def mutationTestingWritesItsTests(): Unit = {
    val tests = new File("tests")
    // listFiles gives null when the directory is missing, hence the Option.
    Option(tests.listFiles).foreach(_.foreach(_.delete()))
    Swing.onEDTWait(GUI.load(file(counter)))
    select(0, 1)
    click("Mutation testing")
    answer("2")
    // Waits until the final summary replaces "Processing...".
    waitFor(label.endsWith("mutants.") && !label.startsWith("Processing"))
    val generated = "(\\d+) test cases generated from (\\d+) mutants.".r
    // The pattern must match the whole label, otherwise a MatchError is thrown.
    val generated(count, mutants) = label
    assertTrue(count.toInt > 0)
    // One mutant per result of Mutator.mutate, summed over all loaded contracts.
    assertEquals(DB.contracts_.map(Mutator.mutate(_).size).sum, mutants.toInt)
    assertTrue(read(new File(tests, "1.txt")).endsWith("end"))
  }
}
