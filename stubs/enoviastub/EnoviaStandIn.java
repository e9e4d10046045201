/*
 * Stand-in for the Enovia requirements server, for running OSCL_DEMO and its tests without one.
 * It is not Enovia: it keeps one RDF graph per resource URI in memory, loaded at start from a
 * TriG seed file whose relative URIs resolve against the stand-in's own address, and serves
 * them as RDF/XML on 127.0.0.1. GET returns the graph named by the request URI, PUT replaces
 * it, and POST to a URI that a stored graph names as an oslc:creation stores the body under a
 * new URI (its root subject renamed to that URI) and answers 201 with Location. A request
 * without a Basic Authorization header gets 401; any login is accepted.
 *
 * Start from the project root (seed defaults to stubs/enoviastub/seed.trig):
 *   mvn -q exec:java -Dexec.mainClass=enoviastub.EnoviaStandIn -Dexec.args=8090
 * then, in another shell:
 *   mvn -q exec:java -Dexec.mainClass=Demo.OSCL_DEMO -Denovia.url=http://127.0.0.1:8090
 */
package enoviastub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.util.ResourceUtils;
import org.apache.log4j.PropertyConfigurator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EnoviaStandIn {
	private static final String CREATION = "http://open-services.net/ns/core#creation";

	private final Dataset dataset = DatasetFactory.create();
	private final String base;
	private int created = 0;

	private EnoviaStandIn(String base) {
		this.base = base;
	}

	/**
	 * Starts a stand-in on 127.0.0.1 at port (0 picks a free one) with the seed file loaded, and
	 * returns its server; its address is http://127.0.0.1:server.getAddress().getPort().
	 */
	public static HttpServer start(int port, String seedFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		EnoviaStandIn standIn = new EnoviaStandIn("http://127.0.0.1:" + server.getAddress().getPort());
		RDFDataMgr.read(standIn.dataset, seedFile, standIn.base + "/", Lang.TRIG);
		server.createContext("/", standIn::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		PropertyConfigurator.configure("log4j.properties");
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/enoviastub/seed.trig");
		System.out.println("Enovia stand-in at http://127.0.0.1:" + server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String uri = base + exchange.getRequestURI();
		String method = exchange.getRequestMethod();
		if (auth == null || !auth.startsWith("Basic ")) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Enovia stand-in\"");
			exchange.sendResponseHeaders(401, -1);
		} else if (method.equals("GET") && dataset.containsNamedModel(uri)) {
			send(exchange, 200, dataset.getNamedModel(uri));
		} else if (method.equals("PUT")) {
			Model body = ModelFactory.createDefaultModel().read(exchange.getRequestBody(), uri, "RDF/XML");
			dataset.replaceNamedModel(uri, body);
			send(exchange, 200, body);
		} else if (method.equals("POST")
				&& dataset.asDatasetGraph().find(Node.ANY, Node.ANY, NodeFactory.createURI(CREATION), NodeFactory.createURI(uri)).hasNext()) {
			Model body = ModelFactory.createDefaultModel().read(exchange.getRequestBody(), uri, "RDF/XML");
			String location = base + "/ematrix/rdf/resource/new." + (++created);
			// The root is the one subject that no statement of the body points at.
			for (Resource subject : body.listSubjects().toList())
				if (!body.contains(null, null, subject))
					ResourceUtils.renameResource(subject, location);
			dataset.addNamedModel(location, body);
			exchange.getResponseHeaders().set("Location", location);
			send(exchange, 201, body);
		} else {
			exchange.sendResponseHeaders(method.equals("GET") ? 404 : 405, -1);
		}
		exchange.close();
	}

	private void send(HttpExchange exchange, int status, Model model) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// the prefixes of the seed file, not those of whatever client wrote the body
		model.clearNsPrefixMap().setNsPrefixes(dataset.getDefaultModel());
		model.write(out, "RDF/XML");
		exchange.getResponseHeaders().set("Content-Type", "application/rdf+xml");
		exchange.sendResponseHeaders(status, out.size());
		exchange.getResponseBody().write(out.toByteArray());
	}
}
