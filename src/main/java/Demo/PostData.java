package Demo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.lyo.oslc4j.provider.jena.JenaProvidersRegistry;

import EnoviaResource.TestCase;

/**
 * Written for this project in place of the missing upload class: posts a test case file, as
 * tcg.TestCase.writeToFile writes it, to the test case creation factory of the service provider
 * that OSCL_DEMO.pushTestCase uses, as a TestCase titled with the file name and described by
 * the file text.
 */
public class PostData {
	public static void pushTC(String path) throws Exception {
		Set<Class<?>> providers = new HashSet<Class<?>>(JenaProvidersRegistry.getProviders());
		String serviceProviderURI = OSCL_DEMO.ENOVIA + "/ematrix/rdf/rsp-serviceProvider/7744.38044.17536.54221";
		String login = "<login>";
		String password = "<password>";

		String creationFactoryURI = new OSLCRestClientBasicAuth(providers, serviceProviderURI,
				"application/rdf+xml", 150 * 1000, login, password).lookupCreationFactory(
				"http://open-services.net/ns/rm#", "http://open-services.net/ns/qm#testCase");

		TestCase tc = new TestCase();
		tc.setTitle(new File(path).getName());
		tc.setDescription(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		tc = new OSLCRestClientBasicAuth(providers, creationFactoryURI, "application/rdf+xml",
				150 * 1000, login, password).addOslcResource(tc);
		System.out.println("Uploaded test case: " + tc.getAbout());
	}
}
