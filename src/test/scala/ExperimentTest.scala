/*
 * Runs ASE14_Experiments.main end to end and checks the log.txt it leaves in the working
 * directory. The log must start at depth 1, report between 101 and 479 created test cases and
 * include a timing line. Its redundancy lines must name exactly the test cases stated as included
 * in another. The first created test case file must be complete.
 */
import java.io.File
import scala.io.Source
import org.junit.Test
import org.junit.Assert._

class ExperimentTest {
  @Test def experimentLogsCreatedAndRedundantTestCases(): Unit = {
    new File("log.txt").delete()
    ASE14_Experiments.main(Array())
    val log = Source.fromFile("log.txt").getLines.toList
    assertEquals("Depth 1", log.head)
    val created = log.collect { case l if l.startsWith("Created test case for purpose ") => l.split(" ").last.toInt }
    assertTrue(created.size > 100 && created.size < 480)
    assertTrue(log.exists(_.matches("Test case generation needed \\d+ms")))
    // every test case included in another is listed as redundant
    val included = log.collect { case l if l.contains(" is included in ") => l.split(" ").toList }
    assertTrue(included.forall(l => created.contains(l(1).toInt) && created.contains(l(5).toInt)))
    assertEquals(included.map(_(1)).toSet, log.collect { case l if l.endsWith(" is redundant") => l.split(" ")(1) }.toSet)
    val testCase = Source.fromFile("ASE/tp" + created.head + ".txt").mkString
    assertTrue(testCase.startsWith("DEFAULT VALUES") && testCase.endsWith("end"))
  }
}
