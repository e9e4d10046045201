/*
 * Wraps the shared DB in a Swing window. Loading a file fills contractList with one HTML rendering
 * per contract. The buttons pass the selected row indices, resultLabel and the checkbox states to
 * ConsistencyCheckActor, TestCaseGenerationActor or MbmtActor and start it. Only loading, saving
 * and starting the consistency check go through reporting; the test case and mutation buttons
 * start their actors without it. The display helpers are the one place here that sets the label's
 * colour, icon and text together.
 */
package at.ac.welrenix.conjunctive.gui

import scala.swing._
import java.awt.Color
import java.io.File
import at.ac.welrenix.conjunctive.api.DB
import at.ac.welrenix.conjunctive.parser.PrettyPrinter

/**
 * Main window: loads an interface, lists its contracts and starts the consistency check, test
 * case generation and mutation testing actors on the selected ones.
 */
object GUI extends SimpleSwingApplication {

  /**
   * Rows follow the order of DB.contracts_, so a selected row index is also that contract's index
   * in DB.
   */
  val contractList = new ListView[Any]
  val resultLabel = new Label(" ")
  val testPurpose = new TextField(30)
  val symbolicOutput = new CheckBox("symbolic output")
  val hideInternals = new CheckBox("hide internals")
  val timedTestCases = new CheckBox("timed test cases")
  val meaningful = new CheckBox("meaningful")

  // the same html text that Checker gives for a contract, so the check's result marks it
  def load(file: File): Unit = {
    // conjunct = false replaces the interface loaded before instead of conjoining the new one with
    // it.
    DB.loadFromFile(file, conjunct = false)
    contractList.listData = DB.contracts_.map(PrettyPrinter.prettyPrintHtml)
    // Reached only when loading did not throw; otherwise reporting shows the exception instead.
    displaySuccess("Loaded " + file.getName, resultLabel)
  }

  /**
   * Row indices double as contract indices because load keeps the order; no selection gives the
   * empty set, which test generation rejects with "No contract selected".
   */
  def selected: Set[Int] = contractList.selection.indices.toSet

  def save(file: File): Unit =
    // Uses the checkbox states at the time of saving, not those at generation, to choose symbolic
    // output and hidden internals.
    DB.writeCurrentTestCaseToFile(symbolicOutput.selected, hideInternals.selected)(file)

  def displayProcessing(label: Label): Unit = display("Processing...", Color.black, label)

  def displaySuccess(message: String, label: Label): Unit = display(message, Color.black, label)

  def displayException(exception: Throwable, label: Label): Unit =
    // Some exceptions carry no message; their toString, which names the exception class, is shown
    // instead.
    display(if (exception.getMessage == null) exception.toString else exception.getMessage, Color.red, label)

  private def display(text: String, color: Color, label: Label): Unit = {
    label.foreground = color
    // Clears any icon an earlier result left, so only the newest outcome is marked.
    label.icon = null
    label.text = text
  }

  // reports a failure of a step done in the window itself
  private def reporting(action: => Unit): Unit =
    // Only RuntimeException is caught; other throwables reach Swing's event thread uncaught.
    try action catch { case e: RuntimeException => displayException(e, resultLabel) }

  lazy val top: MainFrame = new MainFrame {
    title = "GUI"
    val window = new BorderPanel
    val chooser = new FileChooser(new File("."))
    val loadButton = Button("Load interface") {
      // A cancelled dialog leaves everything unchanged.
      if (chooser.showOpenDialog(window) == FileChooser.Result.Approve) reporting(load(chooser.selectedFile))
    }
    val consistencyButton = Button("Check consistency") {
      // showInput gives None on cancel, so nothing starts. Non-numeric text makes depth.toInt
      // throw NumberFormatException inside reporting, after "Processing..." is already shown, and
      // the exception text replaces it.
      Dialog.showInput(window, "Please Specify Search Depth", initial = "5").foreach { depth =>
        displayProcessing(resultLabel)
        reporting(new ConsistencyCheckActor(selected, resultLabel, contractList, depth.toInt, -1, 100).start())
      }
    }
    val testCaseButton = Button("Generate test case") {
      // The purpose text goes to the actor unparsed; a parse failure is reported there, not here.
      new TestCaseGenerationActor(window, testPurpose.text, selected, resultLabel,
        symbolicOutput.selected, hideInternals.selected, timedTestCases.selected, meaningful.selected).start()
    }
    val saveButton = Button("Save test case") {
      if (chooser.showSaveDialog(window) == FileChooser.Result.Approve) reporting(save(chooser.selectedFile))
    }
    val mutationButton = Button("Mutation testing") {
      new MbmtActor(window, selected, resultLabel,
        symbolicOutput.selected, hideInternals.selected, timedTestCases.selected, meaningful.selected).start()
    }
    window.layout(new FlowPanel(loadButton, consistencyButton, testCaseButton, saveButton, mutationButton)) = BorderPanel.Position.North
    window.layout(new ScrollPane(contractList) { preferredSize = new Dimension(800, 400) }) = BorderPanel.Position.Center
    window.layout(new BoxPanel(Orientation.Vertical) {
      contents += new FlowPanel(new Label("Test purpose:"), testPurpose)
      contents += new FlowPanel(symbolicOutput, hideInternals, timedTestCases, meaningful)
      contents += resultLabel
    }) = BorderPanel.Position.South
    contents = window
  }
}
