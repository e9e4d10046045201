package Demo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import EnoviaResource.TestCase;

/**
 * Posts a test case file, as tcg.TestCase.writeToFile writes it, to the test case creation factory
 * of the service provider that OSCL_DEMO.pushTestCase uses, as a TestCase titled with the file
 * name and described by the file text.
 */
public class PostData {
	public static void pushTC(String path) throws Exception {
		String serviceProviderURI = OSCL_DEMO.ENOVIA + "/ematrix/rdf/rsp-serviceProvider/7744.38044.17536.54221";
		String login = "<login>";
		String password = "<password>";

		String creationFactoryURI = new OSLCRestClientBasicAuth(OSCL_DEMO.providers, serviceProviderURI,
				OSCL_DEMO.MEDIA_TYPE, OSCL_DEMO.timeout, login, password).lookupCreationFactory(
				"http://open-services.net/ns/rm#", "http://open-services.net/ns/qm#testCase");

		TestCase tc = new TestCase();
		tc.setTitle(new File(path).getName());
		tc.setDescription(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		tc = new OSLCRestClientBasicAuth(OSCL_DEMO.providers, creationFactoryURI,
				OSCL_DEMO.MEDIA_TYPE, OSCL_DEMO.timeout, login, password).addOslcResource(tc);
		System.out.println("Uploaded test case: " + tc.getAbout());
	}
}
