/*
 * Runs CLI.main with argument lists and keeps what it prints through Console.withOut, using the
 * interface files from Interfaces. Usage errors, consistency of chosen requirements, test
 * generation into a file and interactive animation are checked by substrings or lines of that
 * output. The animation reads scripted answers through Console.withIn on a daemon thread.
 */
package at.ac.welrenix.conjunctive.cli

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, PipedInputStream, PipedOutputStream, SequenceInputStream}
import org.junit.Test
import org.junit.Assert._
import at.ac.welrenix.conjunctive.api.Interfaces._

class CLITest {
  private def run(args: String*): String = {
    val out = new ByteArrayOutputStream
    // Only output printed through Console is captured; System.out is left unchanged.
    Console.withOut(out)(CLI.main(args.toArray))
    out.toString
  }

  @Test def withoutInterfaceItQuitsAndUnknownOptionsThrow(): Unit = {
    val out = run()
    assertTrue(out.contains("Usage: CLI"))
    assertTrue(out.contains("No interface to load, quitting"))
    // an option that takes a value may not come last
    for (args <- List(Seq("--bogus"), Seq("--consistency", "--interface")))
      // An unknown flag and --interface with no value after it both throw RuntimeException
      // "unknown command".
      try { run(args: _*); fail() } catch { case e: RuntimeException => assertEquals("unknown command", e.getMessage) }
  }

  @Test def consistencyOfTheChosenRequirements(): Unit = {
    // --reqs maps requirement names to contract indices, printed as a Set.
    val out = run("--interface", file(counter).getPath, "--consistency", "--depth", "2", "--reqs", "r1,r2")
    assertTrue(out.contains("The chosen requirements correspond to the following contracts: Set(0, 1)"))
    assertTrue(out.contains("New depth chosen: 2"))
    assertTrue(out.contains("requirements are consistent"))
    val inconsistent = run("--interface", file(contradicting).getPath, "--consistency", "--depth", "2", "--reqs", "r1,r2")
    assertTrue(inconsistent.contains("requirements are not consistent"))
    // each requirement alone is consistent
    val second = run("--interface", file(contradicting).getPath, "--consistency", "--depth", "2", "--reqs", "r2")
    assertTrue(second.contains("contracts: Set(1)") && second.contains("requirements are consistent"))
  }

  @Test def testCaseForAPurposeIntoAFile(): Unit = {
    val tc = File.createTempFile("testcase", ".txt")
    assertTrue(run("--interface", file(counter).getPath, "--tp", "c = 2", "--output", tc.getPath, "--depth", "3").contains("test case generated"))
    assertTrue(read(tc).contains("OUTPUT c = 2"))
    // c = 7 cannot be reached within depth 2, which is reported in the output rather than thrown.
    assertTrue(run("--interface", file(counter).getPath, "--tp", "c = 7", "--output", tc.getPath, "--depth", "2").contains("no test case found"))
  }

  @Test def animationStepByStep(): Unit = {
    val out = new ByteArrayOutputStream
    // the answers, then an input that never ends: the animation has no end of its own
    val in = new SequenceInputStream(new ByteArrayInputStream("0\ntrue\n1\nyes\nfalse\n7\n".getBytes),
      new PipedInputStream(new PipedOutputStream))
    val animation = new Thread(new Runnable {
      def run(): Unit = Console.withIn(in)(Console.withOut(out)(CLI.main(Array("--interface", file(counter).getPath, "--animate"))))
    })
    // A daemon thread left blocked on input does not keep the JVM alive.
    animation.setDaemon(true)
    animation.start()
    // Polls for up to 30 seconds; on timeout the assertions below fail on whatever has been
    // printed.
    val deadline = System.currentTimeMillis + 30000
    while (!out.toString.contains("Step 3") && System.currentTimeMillis < deadline) Thread.sleep(100)
    val lines = out.toString.split("\n").toList
    assertEquals(List("Beginning to animate", "Step 0", "Output Constraint", "c = 0"), lines.take(4))
    assertTrue(lines.contains("Initial contract fulfilled"))
    // Answers in order: c = 0 at step 0, inc true and c = 1 at step 1, then "yes" at step 2.
    val step1 = lines.dropWhile(_ != "Step 1")
    assertEquals("c = 1", step1(step1.indexOf("Output Constraint") + 1))
    assertTrue(step1.contains("All contracts fulfilled"))
    val step2 = lines.dropWhile(_ != "Step 2")
    // "yes" is no Bool, so inc is asked again and gets false.
    assertEquals(List("inc:Bool", "Try again", "inc:Bool"), step2.slice(2, 5))
    assertEquals("c = 1", step2(step2.indexOf("Output Constraint") + 1))
    // With inc false, c must stay 1, so the answer 7 violates a contract.
    assertTrue(step2.contains("Some contract violated"))
  }
}
