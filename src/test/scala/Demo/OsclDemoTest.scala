/*
 * Exercises OSCL_DEMO against a local HTTP server started by EnoviaStandIn from a seed file. The
 * tests check what main prints and what the server holds afterwards. The companion object starts
 * the server once per JVM and sets enovia.url before any test builds an OSCL_DEMO. Server state is
 * read back through get and values, which parse RDF/XML with Jena. All tests share the one server,
 * so resources created by one test remain for the next, and the assertions use contains or exists
 * instead of exact counts.
 */
package Demo

import java.io.{ByteArrayOutputStream, File, PrintStream}
import java.net.{HttpURLConnection, URL}

import scala.collection.JavaConverters._

import org.apache.jena.rdf.model.{Model, ModelFactory}
import org.apache.log4j.PropertyConfigurator
import org.junit.Assert._
import org.junit.Test

import at.ac.welrenix.conjunctive.api.{DB, Interfaces}
import DataTransfer.RequirementStrings
import EnoviaResource.Requirement
import enoviastub.EnoviaStandIn

/** One Enovia stand-in for all tests; enovia.url is set before OSCL_DEMO is first used. */
object OsclDemoTest {
  // The relative path is resolved against the working directory.
  PropertyConfigurator.configure("log4j.properties")
  /**
   * Port 0 lets the system choose a free port; the real port is read back from the bound address.
   */
  val base = "http://127.0.0.1:" + EnoviaStandIn.start(0, "stubs/enoviastub/seed.trig").getAddress.getPort
  System.setProperty("enovia.url", base)
}

class OsclDemoTest {
  /**
   * Touching the companion object runs its initialisation, so the server is up and the property
   * set before the first test body runs.
   */
  private val base = OsclDemoTest.base
  private val res = base + "/ematrix/rdf/resource/"
  private val provider = base + "/ematrix/rdf/rsp-serviceProvider/7744.38044.17536.54221"
  private val DC = "http://purl.org/dc/terms/"
  private val RM = "http://open-services.net/ns/rm#"

  /** GET uri from the stand-in: the status and the model read. */
  private def get(uri: String, auth: Boolean = true): (Int, Model) = {
    val c = new URL(uri).openConnection.asInstanceOf[HttpURLConnection]
    // Adds fixed basic credentials; get(uri, auth = false) sends none.
    if (auth) c.setRequestProperty("Authorization", "Basic dXNlcjpwdw==")
    val m = ModelFactory.createDefaultModel
    // Only a 200 response is parsed; for any other status the model stays empty, so values then
    // yields the empty set.
    if (c.getResponseCode == 200) m.read(c.getInputStream, uri, "RDF/XML")
    (c.getResponseCode, m)
  }

  /** The values of property p of the resource uri on the stand-in. */
  private def values(uri: String, p: String): Set[String] = {
    val m = get(uri)._2
    m.listObjectsOfProperty(m.getResource(uri), m.createProperty(p)).asScala
      .map(n => if (n.isLiteral) n.asLiteral.getString else n.toString).toSet
  }

  /** The resources created on the stand-in so far. */
  private def created = Iterator.from(1).map(res + "new." + _).takeWhile(get(_)._1 == 200).toList

  /**
   * Restores both streams in finally even when f throws; the captured text is returned only if f
   * completes.
   */
  private def capture(f: => Unit): (String, String) = {
    val (out, err, o, e) = (new ByteArrayOutputStream, new ByteArrayOutputStream, System.out, System.err)
    System.setOut(new PrintStream(out, true)); System.setErr(new PrintStream(err, true))
    try f finally { System.setOut(o); System.setErr(e) }
    (out.toString, err.toString)
  }

  /**
   * description is always derived from the title, e.g. "INF-A" gives "about INF-A".
   */
  private def strings(title: String, name: String = "", shortTitle: String = "", linkedTo: Set[String] = Set()) = {
    val r = new RequirementStrings
    r.title = title; r.name = name; r.shortTitle = shortTitle; r.description = "about " + title
    r.linkedTo = linkedTo.asJava
    r
  }

  @Test def mainPrintsCollectionRequirementLookupsAndUpdatesShortTitle(): Unit = {
    val (out, err) = capture(OSCL_DEMO.main(Array()))
    assertEquals("", err)
    val lines = out.split("\n").toList
    // the collection's first requirement (RDF keeps no order), read through its own client, comes before the collection
    val collection = lines.indexOf("RequirementCollection: RS-0000001 Speed limiter requirements")
    assertTrue(collection > 0 && values(res + "7744.38044.23296.8958", RM + "uses")
      .exists(values(_, DC + "description") == Set(lines(collection - 1))))
    assertTrue(lines.contains("Requirement: REQ-0000002 FR-000002"))
    assertTrue(lines.contains("updateOslcResourceReturnClientResponse: OK"))
    assertTrue(lines.contains("QueryCapability URI: " + base + "/ematrix/rdf/query/requirement"))
    assertTrue(lines.contains("CreationFactory URI: " + base + "/ematrix/rdf/creationFactory/requirement"))
    assertTrue(lines.contains("ServiceProvider URI of ServiceProviderMBAT UC A1: " +
      base + "/ematrix/rdf/serviceProvider/7744.38044.7936.9191"))
    // head throws if shortTitle is absent; startsWith allows text after the updated value.
    assertTrue(values(res + "7744.38044.15680.38814", "http://open-services.net/ns/core#shortTitle")
      .head.startsWith("Speed limit TEST UPDATE"))
  }

  @Test def getReqsResolvesSatisfiesToTitlesExceptForListedTitles(): Unit = {
    // Keyed by title, so two requirements with the same title would collapse into one entry.
    val reqs = new OSCL_DEMO().getReqs(res + "7744.38044.23296.8958")
      .map(r => r.title -> r).toMap
    assertEquals(Set("FR-000002", "FR-000003", "FR-0000N1", "FR-0000N2"), reqs.keySet)
    assertEquals(Set("FR-0000N1"), reqs("FR-000002").linkedTo.asScala)
    assertEquals(Set("FR-0000N1", "FR-0000N2"), reqs("FR-000003").linkedTo.asScala)
    assertTrue(reqs("FR-0000N1").linkedTo.isEmpty)
    assertEquals(res + "7744.38044.15680.38815", reqs("FR-000003").req.getAbout.toString)
  }

  @Test def storeReqsCreatesWithFallbacksLinksByTitleAndUpdates(): Unit = {
    val informal = strings("INF-A")
    val other = strings("INF-B")
    val byName = strings("", name = "N1", linkedTo = Set("INF-A", "no such title"))
    val titled = strings("T2", linkedTo = Set("INF-A"))
    val demo = new OSCL_DEMO
    // The assertion runs inside capture, so a failure still restores System.out and System.err.
    capture(assertTrue(demo.storeReqs(provider, Array(byName, titled), Array(informal, other))))
    // only the informal linked to was created, once, and both requirements link to it
    assertNull(other.req)
    val inf = informal.req.getAbout.toString
    assertEquals(Set("INF-A"), values(inf, DC + "title"))
    val n1 = byName.req.getAbout.toString
    assertEquals(Set("N1"), values(n1, DC + "title"))
    // An empty title falls back to the name "N1", while shortTitle takes the original empty title.
    // The link to "no such title" is dropped silently.
    assertEquals(Set(""), values(n1, "http://open-services.net/ns/core#shortTitle"))
    assertEquals(Set(inf), values(n1, RM + "satisfies"))
    val t2 = titled.req.getAbout.toString
    // With shortTitle empty and title "T2", shortTitle falls back to "T2".
    assertEquals(Set("T2"), values(t2, "http://open-services.net/ns/core#shortTitle"))
    assertEquals(Set(inf), values(t2, RM + "satisfies"))
    // a second call updates in place, without fallbacks
    titled.title = "T2b"; titled.shortTitle = ""; titled.linkedTo = Set("INF-A", "INF-B").asJava
    capture(demo.storeReqs(provider, Array(titled), Array(informal, other)))
    assertEquals(t2, titled.req.getAbout.toString)
    assertEquals(Set("T2b"), values(t2, DC + "title"))
    assertEquals(Set(""), values(t2, "http://open-services.net/ns/core#shortTitle"))
    // other.req is set by now: INF-B was created on demand for the new link.
    assertEquals(Set(inf, other.req.getAbout.toString), values(t2, RM + "satisfies"))
  }

  @Test def createReqPushTestCaseAndUploadCreateResources(): Unit = {
    val demo = new OSCL_DEMO
    val req = new Requirement
    req.setTitle("Created by createReq")
    // a generated test case, uploaded through postTC
    val file = File.createTempFile("testcase", ".txt")
    // Loads the counter interface into the shared DB that the test case generation below uses.
    DB.loadFromFile(Interfaces.file(Interfaces.counter), conjunct = false)
    // Purpose c = 1 at depth 1, written to file; get throws if no test case is found.
    val testCase = DB.generateTestCases2("c = 1", 1, file).get
    val text = Interfaces.read(file)
    // All three creations run inside one capture, and nothing may reach System.err.
    val (_, err) = capture {
      assertTrue(demo.createReq(provider, req))
      assertTrue(demo.pushTestCase("n", "d"))
      testCase.upload(file.getPath)
    }
    assertEquals("", err)
    // Pairs each created resource's titles with its RDF types; earlier tests' resources are
    // included, hence contains.
    val all = created.map(uri => values(uri, DC + "title") -> values(uri, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type"))
    val testCaseType = Set("http://open-services.net/ns/qm#TestCase")
    assertTrue(all.contains(Set("Created by createReq") -> Set(RM + "Requirement")))
    // One test case carries no title and another is titled with the uploaded file's name.
    assertTrue(all.contains(Set() -> testCaseType))
    assertTrue(all.contains(Set(file.getName) -> testCaseType))
    // The uploaded description must equal the whole file text, which includes the reached purpose.
    assertTrue(text.contains("OUTPUT c = 1") && created.exists(uri => values(uri, DC + "description") == Set(text)))
  }
}
