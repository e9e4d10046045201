/*
 * Reads, creates and updates requirement resources on an Enovia server over OSLC, sending and
 * receiving RDF/XML. Each operation builds a fresh OSLCRestClientBasicAuth bound to one URI, using
 * the shared provider set, media type, timeout and credentials. Creating a resource takes two
 * steps: a client on a service provider looks up the creation factory URI, then a second client
 * bound to that factory posts the resource. getReqs flattens the server's requirement collections
 * into RequirementStrings records that carry linked titles, and storeReqs writes such records
 * back, linking them through satisfies.
 */
package Demo;

import DataTransfer.RequirementStrings;

import EnoviaResource.Requirement;
import EnoviaResource.RequirementCollection;
import EnoviaResource.TestCase;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.PropertyConfigurator;
import org.apache.wink.client.ClientResponse;
import org.eclipse.lyo.oslc4j.core.model.Link;
import org.eclipse.lyo.oslc4j.provider.jena.JenaProvidersRegistry;
import org.eclipse.lyo.oslc4j.provider.json4j.Json4JProvidersRegistry;

/**
 * Has no instance state, so its methods depend only on their arguments and the static fields
 * below; main drives a fixed demo sequence.
 */
public class OSCL_DEMO {

	/**
	 * Holds the entity providers passed to every client; the static block at the end of the class
	 * fills it when the class loads, before any method can build a client.
	 */
	static final Set<Class<?>> providers = new HashSet<Class<?>>();
	/**
	 * Passed to every client as the media type of its requests.
	 */
	static final String MEDIA_TYPE = "application/rdf+xml";
	/**
	 * Address of the Enovia server, from the system property enovia.url.
	 */
	static final String ENOVIA = System.getProperty("enovia.url", "https://enovia-demo.example");
	/**
	 * 150 * 1000 gives 150000, which each client receives unchanged as its timeout argument.
	 */
	private static final int initialTimeout = 150 * 1000;
	/**
	 * Read each time a client is constructed, so changing it affects only clients built
	 * afterwards.
	 */
	static int timeout = initialTimeout;

	public OSCL_DEMO() {
	}

	/**
	 * Hands the string to PostData.pushTC; any exception is printed to standard error and
	 * swallowed, so the caller gets no failure signal.
	 */
	public void postTC(String tc) {
		try {
			PostData.pushTC(tc);
		} catch (Exception e) {
			System.err.println("TC could not be uploaded: " + e.toString());
		}
	}

	/**
	 * Looks up the creation factory for the qm#testCase resource type in the rm namespace, then
	 * posts a newly constructed TestCase to it. Every path returns true, including after a caught
	 * exception.
	 */
	public boolean pushTestCase(String Name, String Description) {
		try {
			String EnoviaServiceProviderURI = ENOVIA + "/ematrix/rdf/rsp-serviceProvider/7744.38044.17536.54221";
			// Configures log4j from log4j.properties in the working directory on every call.
			PropertyConfigurator.configure("log4j.properties");
			String login = "<login>", password = "<password>";

			// This first client is bound to the service provider and is used only to look up the
			// factory.
			OSLCRestClientBasicAuth oslcRestClient = new OSLCRestClientBasicAuth(
					providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
					login, password);
			//  Lookup CreationFactoryUrl
			String CreationFactoryURI = oslcRestClient
			.lookupCreationFactory(
					"http://open-services.net/ns/rm#",
					"http://open-services.net/ns/qm#testCase");
			// A null or empty factory URI skips the post without any message.
			if (CreationFactoryURI != null && CreationFactoryURI.length() > 0) {
				// Replaces the lookup client, because the POST must go to the factory URI, not to
				// the service provider.
				oslcRestClient = new OSLCRestClientBasicAuth(providers,
						CreationFactoryURI, MEDIA_TYPE, timeout, login,
						password);
				TestCase tc = new TestCase();

				ClientResponse response = oslcRestClient
						.addOslcResourceReturnClientResponse(tc);

				System.out.println("updateOslcResourceReturnClientResponse: "
						+ response.getMessage());

			}

		}

		catch (Exception e) {
			System.err.println("Read/update test case failed: " + e.toString());
		}
		return true;
	}
	
	
	/**
	 * Same two-step lookup-then-post as pushTestCase, but for the rm#Requirement type, with a
	 * caller-given service provider URI and requirement; it also returns true on every path.
	 */
	public boolean createReq(String EnoviaServiceProviderURI, Requirement req) {
		PropertyConfigurator.configure("log4j.properties");
		try {
			String login = "<login>", password = "<password>";
			OSLCRestClientBasicAuth oslcRestClient = new OSLCRestClientBasicAuth(
					providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
					login, password);

			//  Lookup CreationFactoryUrl
			String CreationFactoryURI = oslcRestClient
					.lookupCreationFactory(
							"http://open-services.net/ns/rm#",
							"http://open-services.net/ns/rm#Requirement"
					);
			if (CreationFactoryURI != null && CreationFactoryURI.length() > 0) {
				oslcRestClient = new OSLCRestClientBasicAuth(providers,
						CreationFactoryURI, MEDIA_TYPE, timeout, login,
						password);
				ClientResponse response = oslcRestClient
						.addOslcResourceReturnClientResponse(req);
				System.out.println("updateOslcResourceReturnClientResponse: "
						+ response.getMessage());
			}
		} catch (Exception e) {
			System.err.println("Read/update requirement failed: " + e.toString());	
		}
		
		return true;
	}
	
    /**
     * Writes each record in reqs to the server: records without a server resource are created, and
     * the others are updated in place. Each title in a record's linkedTo is matched against the
     * titles in informals. A matched informal that has no resource yet is created first, and its
     * URI becomes a satisfies link. Every path returns true; failures show only on standard error.
     */
    public boolean storeReqs(String EnoviaServiceProviderURI, RequirementStrings[] reqs, RequirementStrings[] informals) {
        PropertyConfigurator.configure("log4j.properties");
		String EnoviaServiceProviderCatalogURI = ENOVIA + "/ematrix/rdf/oslc/catalog";
		String EnoviaRequirementCollectionURI = ENOVIA + "/ematrix/rdf/resource/7744.38044.23296.8958";
        try {
			String login = "<login>", password = "<password>";
			
			for(RequirementStrings req : reqs)
			{
				// A null req marks a record that has no server resource yet, so it is created
				// rather than updated.
				if(req.req == null)
				{
					Requirement r = new Requirement();
					OSLCRestClientBasicAuth oslcRestClient1 = new OSLCRestClientBasicAuth(
							providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
							login, password);

					//  Lookup CreationFactoryUrl
					String CreationFactoryURI = oslcRestClient1
							.lookupCreationFactory(
									"http://open-services.net/ns/rm#",
									"http://open-services.net/ns/rm#Requirement"
							);
					// Rebuilt on the looked-up factory URI so that addOslcResource below posts to
					// the factory; unlike createReq, the URI is not checked before use.
					oslcRestClient1 = new OSLCRestClientBasicAuth(providers,
							CreationFactoryURI, MEDIA_TYPE, timeout, login,
							password);
					// Title falls back to name only when title is empty and name is not; for
					// example, title "" and name "Brake" give the title "Brake".
					if(req.title.isEmpty() && !req.name.isEmpty())
						r.setTitle(req.name);
					else
						r.setTitle(req.title);
					r.setDescription(req.description);
					// The fallback checks the record's own title, not the one just set. With title
					// "", name "Brake" and shortTitle "", the shortTitle stays "" even though the
					// title became "Brake".
					if(req.shortTitle.isEmpty() && !req.title.isEmpty())
						r.setShortTitle(req.title);
					else
						r.setShortTitle(req.shortTitle);
					System.out.println(req.description);
					
					HashSet<Link> linkedReqs = new HashSet<Link>();
					
					System.out.println("Creating new requirement: tile: " + r.getTitle() + ", descr: " + r.getDescription());
					// Compares every linked title with every informal title, so the work grows as
					// linkedTo size times informals size; each informal whose title matches adds a
					// link.
					for(String s : req.linkedTo)
					{
						System.out.println("am here: " + s);
						for(RequirementStrings rr : informals)
						{
							System.out.println("am here: " + rr.title);
							if(rr.title.equals(s))
							{
								System.out.println("Found the right one");
								Link link = new Link();
								
								// An informal without a resource is created here, before the
								// requirement that links to it, because the link needs the
								// informal's server URI.
								if(rr.req == null)
								{
									Requirement r3 = new Requirement();
									OSLCRestClientBasicAuth oslcRestClient3 = new OSLCRestClientBasicAuth(
											providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
											login, password);

									//  Lookup CreationFactoryUrl
									String CreationFactoryURI3 = oslcRestClient3
											.lookupCreationFactory(
													"http://open-services.net/ns/rm#",
													"http://open-services.net/ns/rm#Requirement"
											);
									oslcRestClient3 = new OSLCRestClientBasicAuth(providers,
											CreationFactoryURI3, MEDIA_TYPE, timeout, login,
											password);
									if(rr.title.isEmpty() && !rr.name.isEmpty())
										r3.setTitle(rr.name);
									else
										r3.setTitle(rr.title);
									r3.setDescription(rr.description);
									if(rr.shortTitle.isEmpty() && !rr.title.isEmpty())
										r3.setShortTitle(rr.title);
									else
										r3.setShortTitle(rr.shortTitle);
									// The reassignment matters: the resource returned by
									// addOslcResource supplies the about URI used for the link
									// below.
									r3 = oslcRestClient3.addOslcResource(r3);
									
									System.out.println("Created new requirement: tile: " + r3.getTitle() + ", descr: " + r3.getDescription());
									// Caches the created resource on the informal record, so later
									// matches, in this record or in later ones, reuse it instead
									// of creating it again.
									rr.req = r3;
								}
								
								link.setValue(rr.req.getAbout());
								linkedReqs.add(link);
							}
						}
					}
					System.out.println("here too: " + linkedReqs);
					// satisfies is set only when at least one linked title matched an informal.
					if(!linkedReqs.isEmpty())
						r.setSatisfies(linkedReqs.toArray(new Link[linkedReqs.size()]));
					System.out.println("last debug output before adding");
					// r is replaced by the server's returned resource so that the record stored
					// below carries its about URI; a later storeReqs call then takes the update
					// branch for it.
					r = oslcRestClient1.addOslcResource(r);
					
					System.out.println("Created new requirement: tile: " + r.getTitle() + ", descr: " + r.getDescription());
					// Remember the created requirement
					req.req = r;
				}
				else
				{
					// Builds a new Requirement that carries only the about URI, title,
					// description, shortTitle and any links. The title fallbacks used on creation
					// are not applied here, so empty strings are sent as they are.
					Requirement r = new Requirement();
					r.setAbout(req.req.getAbout());
					r.setTitle(req.title);
					r.setDescription(req.description);
					r.setShortTitle(req.shortTitle);
					System.out.println(req.description);
					
					HashSet<Link> linkedReqs = new HashSet<Link>();
					for(String s : req.linkedTo)
					{
						System.out.println("am here");
						for(RequirementStrings rr : informals)
						{
							if(rr.title.equals(s))
							{
								// Same create-and-cache step as in the creation branch, so an
								// informal is created at most once across both branches.
								if(rr.req == null)
								{
									Requirement r3 = new Requirement();
									OSLCRestClientBasicAuth oslcRestClient3 = new OSLCRestClientBasicAuth(
											providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
											login, password);

									//  Lookup CreationFactoryUrl
									String CreationFactoryURI3 = oslcRestClient3
											.lookupCreationFactory(
													"http://open-services.net/ns/rm#",
													"http://open-services.net/ns/rm#Requirement"
											);
									oslcRestClient3 = new OSLCRestClientBasicAuth(providers,
											CreationFactoryURI3, MEDIA_TYPE, timeout, login,
											password);
									if(rr.title.isEmpty() && !rr.name.isEmpty())
										r3.setTitle(rr.name);
									else
										r3.setTitle(rr.title);
									r3.setDescription(rr.description);
									if(rr.shortTitle.isEmpty() && !rr.title.isEmpty())
										r3.setShortTitle(rr.title);
									else
										r3.setShortTitle(rr.shortTitle);
									r3 = oslcRestClient3.addOslcResource(r3);
									
									System.out.println("Created new requirement: tile: " + r3.getTitle() + ", descr: " + r3.getDescription());
									rr.req = r3;
								}
								Link link = new Link();
								link.setValue(rr.req.getAbout());
								linkedReqs.add(link);
							}
						}
					}
					System.out.println("here too");
					if(!linkedReqs.isEmpty())
						r.setSatisfies(linkedReqs.toArray(new Link[linkedReqs.size()]));
					System.out.println("never here? " + r.getAbout());
					// The update client is bound to the requirement's own about URI, which is
					// where updateOslcResourceReturnClientResponse sends the changed resource.
					OSLCRestClientBasicAuth oslcRestClient1 = new OSLCRestClientBasicAuth(
							providers, r.getAbout().toString(), MEDIA_TYPE, timeout,
							login, password);
					
					ClientResponse response = oslcRestClient1
							.updateOslcResourceReturnClientResponse(r);
					System.out.println(":p " + response.getMessage());
				}
			}
        	return true;
        } catch (Exception e) {
            System.err.println("Read/update requirement failed: " + e.toString());
        }
        
        return true;
    }
	
	/**
	 * Reads the collections at the given URI and, for each URI in each collection's getUses,
	 * fetches the requirements found there. Each one becomes a RequirementStrings record whose
	 * linkedTo holds the titles reached through its satisfies links. Returns null if either catch
	 * block runs.
	 */
	public RequirementStrings[] getReqs(String EnoviaRequirementCollectionURI)
	{
		// Always true, so the block below always runs.
		boolean b_req = true;    // Read Requirement Test
		// Initialize log4j
		PropertyConfigurator.configure("log4j.properties");
		try {
			if (b_req) {
				String login = "<login>", password = "<password>";
				// Bound to the collection URI; getOslcResources then reads the
				// RequirementCollection resources found there.
				OSLCRestClientBasicAuth oslcRestClient = new OSLCRestClientBasicAuth(
						providers, EnoviaRequirementCollectionURI, MEDIA_TYPE, timeout,
						login, password);
				try 
				{
					RequirementCollection[] requirementcol = oslcRestClient
							.getOslcResources(RequirementCollection[].class);
					HashSet<RequirementStrings> reqStrs = new HashSet<RequirementStrings>();
					
					for (RequirementCollection col : requirementcol) 
					{
						// Every URI in getUses is followed here, unlike main, which reads only the
						// first one.
						for (URI url : col.getUses()) 
							{
								System.out.println(url.toString());
								String resource = url.toString();
								
								OSLCRestClientBasicAuth oslcRestClient1 = new OSLCRestClientBasicAuth(
										providers, resource, MEDIA_TYPE, timeout,
										login, password);
								Requirement[] Requirements = oslcRestClient1
										.getOslcResources(Requirement[].class);
								for (Requirement requirement : Requirements) 
								{
									RequirementStrings reqStr = new RequirementStrings();
									reqStr.id = requirement.getIdentifier();
									reqStr.name = requirement.getName();
									reqStr.shortTitle = requirement.getShortTitle();
									reqStr.title = requirement.getTitle();
									reqStr.description = requirement.getDescription();
									// Keeps the server resource on the record, so passing the
									// record to storeReqs later updates it instead of creating a
									// copy.
									reqStr.req = requirement;
									HashSet<String> linkedReqs = new HashSet<String>();
									// Requirements with these five titles keep an empty linkedTo,
									// because their satisfies links are not followed.
									if(!requirement.getTitle().equals("FR-000001") && 
										!requirement.getTitle().equals("FR-0000N3") &&
										!requirement.getTitle().equals("FR-0000N2") && 
										!requirement.getTitle().equals("FR-0000N1") && 
										!requirement.getTitle().equals("FR-0000N4"))
									{
										for(Link uri_link : requirement.getSatisfies())
										{
											// Each satisfies link is fetched separately; each
											// title found at that URI is added, and the set drops
											// repeated titles.
											OSLCRestClientBasicAuth oslcRestClient2 = new OSLCRestClientBasicAuth(
													providers, uri_link.getValue().toString(), MEDIA_TYPE, timeout,
													login, password);
											Requirement[] Requirements1 = oslcRestClient2
													.getOslcResources(Requirement[].class);
											for (Requirement requirement1 : Requirements1) 
											{
												System.out.println("Title: " + requirement1.getTitle());
												linkedReqs.add(requirement1.getTitle());
											}
										}
									}
									reqStr.linkedTo = linkedReqs;
									reqStrs.add(reqStr);
								}
							}
					}
					// The array order follows HashSet iteration, not the order the server
					// returned.
					return reqStrs.toArray(new RequirementStrings[reqStrs.size()]);
				} catch (Exception e) {
					System.err.println("Read/update requirement failed: "
							+ e.toString());
				}
			}

		} catch (Exception e) {
			System.err.println("Error: " + e.toString());
		}
		return null;
		
	}

	/**
	 * Runs a fixed sequence, each step in its own try block so that one failing step does not stop
	 * the next: read the collections, read and update a single requirement, look up query and
	 * creation URIs, then find a service provider in the catalog by title. The flags below choose
	 * which optional parts run.
	 */
	public static void main(String[] args) {
		boolean b_req = true;    // Read Requirement Test
		// When false, the field-by-field dumps of each requirement are skipped.
		boolean b_debug_param_output = false;   // Output all requirement params
		boolean b_update_requirement = true;
		// When false, the factory is still looked up and printed, but no requirement is posted.
		boolean b_create_requirement = false;
		
		// Initialize log4j
		PropertyConfigurator.configure("log4j.properties");
		
		try {
			if (b_req) {
				// Lookup Enovia Server providers URI's
				String EnoviaServiceProviderURI = ENOVIA + "/ematrix/rdf/serviceProvider/7744.38044.7936.9191";
				String EnoviaServiceProviderCatalogURI = ENOVIA + "/ematrix/rdf/oslc/catalog";				
				String EnoviaRequirementURI = ENOVIA + "/ematrix/rdf/resource/7744.38044.15680.38814";
				String EnoviaRequirementCollectionURI = ENOVIA + "/ematrix/rdf/resource/7744.38044.23296.8958";

				String login = "<login>", password = "<password>";

				// Read enovia RequirementCollection
				OSLCRestClientBasicAuth oslcRestClient = new OSLCRestClientBasicAuth(
						providers, EnoviaRequirementCollectionURI, MEDIA_TYPE, timeout,
						login, password);
				try 
				{
					
					RequirementCollection[] requirementcol = oslcRestClient
							.getOslcResources(RequirementCollection[].class);
					
					for (RequirementCollection col : requirementcol) 
					{
						// Only the first URI of each collection's getUses is read, and an empty
						// array throws, which the catch below reports.
						OSLCRestClientBasicAuth oslcRestClient1 = new OSLCRestClientBasicAuth(
								providers, col.getUses()[0].toString(), MEDIA_TYPE, timeout,
								login, password);
						Requirement TestRequirement = null;
					
						Requirement[] Requirements = oslcRestClient1
								.getOslcResources(Requirement[].class);
						for (Requirement requirement : Requirements) {
							System.out.println(requirement.getDescription());
						}
						
						System.out.println("RequirementCollection: "
								+ col.getIdentifier()
								+ " "
								+ col.getTitle());
						System.out.println("\t" + col.getAccess_Type());
						System.out.println("\t" + col.getClau());
						System.out.println("\t" + col.getContent_Type());
						System.out.println("\t" + col.getCurrent());
						System.out.println("\t" + col.getDescription());
						System.out.println("\t" + col.getDesignated_User());
						System.out.println("\t" + col.getDifficulty());
						System.out.println("\t" + col.getEnoviaTitle());
						System.out.println("\t" + col.getEstimated_Cost());
						System.out.println("\t" + col.getIdentifier());
						System.out.println("\t" + col.getIs_Version_Object());
						System.out.println("\t" + col.getLanguage());
						System.out.println("\t" + col.getMove_Files_To_Version());
						System.out.println("\t" + col.getName());
						System.out.println("\t" + col.getOrganization());
						System.out.println("\t" + col.getPriority());
						System.out.println("\t"
								+ col.getRequirement_Classification());
						System.out.println("\t" + col.getShortTitle());
						System.out.println("\t" + col.getSuspend_Versioning());
						System.out.println("\t" + col.getTitle());
						System.out.println("\t" + col.getSuspend_Versioning());
					}
					
				} catch (Exception e) {
					System.err.println("Read enovia RequirementCollection failed");
				}
		
				

				// Read enovia Single Requirement
				oslcRestClient = new OSLCRestClientBasicAuth(
						providers, EnoviaRequirementURI, MEDIA_TYPE, timeout,
						login, password);

				Requirement TestRequirement = null;
				
				try {
					Requirement[] Requirements = oslcRestClient
							.getOslcResources(Requirement[].class);
					for (Requirement requirement : Requirements) {

						// Left holding the last requirement returned, which is the one the update
						// below modifies.
						TestRequirement = requirement;

						System.out.println("Requirement: " + requirement.getIdentifier() + " " + requirement.getTitle());
						if (b_debug_param_output) {
							System.out.println("\t" + requirement.getContent_Type());
							System.out.println("\t" + requirement.getCurrent());
							System.out.println("\t" + requirement.getDescription());
							System.out.println("\t" + requirement.getDesignated_User());
							System.out.println("\t" + requirement.getDifficulty());
							System.out.println("\t" + requirement.getEnoviaTitle());
							System.out.println("\t" + requirement.getEstimated_Cost());
							System.out.println("\t" + requirement.getIdentifier());
							System.out.println("\t" + requirement.getName());
							System.out.println("\t" + requirement.getOrganization());
							System.out.println("\t" + requirement.getPriority());
							System.out.println("\t" + requirement.getRequirement_Classification());
							System.out.println("\t" + requirement.getShortTitle());
							System.out.println("\t" + requirement.getTitle());
						}
					}

					// Update Requirement (shortTitle in Requirement)
					if (TestRequirement != null && b_update_requirement) {
						System.out.println("Modify shortTitle:");
						String shortTitle = TestRequirement.getShortTitle();
						System.out.println("\t" + shortTitle);

						// A null shortTitle becomes " TEST UPDATE" with a leading space; "Draft"
						// becomes "Draft TEST UPDATE", so each run appends the suffix again.
						if (shortTitle == null) {
							shortTitle = " TEST UPDATE";
						} else {
							shortTitle += " TEST UPDATE";
						}

						System.out.println("\t" + shortTitle);

						TestRequirement.setShortTitle(shortTitle);



						// Sent through the client still bound to EnoviaRequirementURI; the same
						// URI is read again right after so the printed values show whether the
						// change was stored.
						ClientResponse response = oslcRestClient
								.updateOslcResourceReturnClientResponse(TestRequirement);

						System.out.println("updateOslcResourceReturnClientResponse: "
								+ response.getMessage());


						// Read updated requirment information
						Requirement[] ReturnRequirements = oslcRestClient
								.getOslcResources(Requirement[].class);

						for (Requirement returnRequirement : ReturnRequirements) {

							System.out.println("Requirement: " + returnRequirement.getIdentifier() + " " + returnRequirement.getTitle());
							if (b_debug_param_output) {
								System.out.println("\t" + returnRequirement.getContent_Type());
								System.out.println("\t" + returnRequirement.getCurrent());
								System.out.println("\t" + returnRequirement.getDescription());
								System.out.println("\t" + returnRequirement.getDesignated_User());
								System.out.println("\t" + returnRequirement.getDifficulty());
								System.out.println("\t" + returnRequirement.getEnoviaTitle());
								System.out.println("\t" + returnRequirement.getEstimated_Cost());
								System.out.println("\t" + returnRequirement.getIdentifier());
								System.out.println("\t" + returnRequirement.getName());
								System.out.println("\t" + returnRequirement.getOrganization());
								System.out.println("\t" + returnRequirement.getPriority());
								System.out.println("\t" + returnRequirement.getRequirement_Classification());
								System.out.println("\t" + returnRequirement.getShortTitle());
								System.out.println("\t" + returnRequirement.getTitle());
							}
							// Printed whatever b_debug_param_output is set to, so descriptions
							// always appear.
							System.out.println("\t" + returnRequirement.getDescription());

						}

					}
				} catch (Exception e) {
					System.err.println("Read/update requirement failed: "
							+ e.toString());
				}

				// Read QueryCapability and CreationFactory
				oslcRestClient = new OSLCRestClientBasicAuth(
						providers, EnoviaServiceProviderURI, MEDIA_TYPE, timeout,
						login, password);
				try 
				{
					// The query capability URI is only printed; nothing below uses it.
					String QueryCapabilityURI = oslcRestClient
							.lookupQueryCapability(
									"http://open-services.net/ns/rm#",
									"http://open-services.net/ns/rm#Requirement");

					System.out.println("QueryCapability URI: "
							+ QueryCapabilityURI);
					//  Lookup CreationFactoryUrl
					String CreationFactoryURI = oslcRestClient
							.lookupCreationFactory(
									"http://open-services.net/ns/rm#",
									"http://open-services.net/ns/rm#Requirement"
							);

					System.out.println("CreationFactory URI: "
							+ CreationFactoryURI);
					// Both a usable factory URI and the b_create_requirement flag are needed
					// before anything is posted.
					if (CreationFactoryURI != null && CreationFactoryURI.length() > 0 && b_create_requirement) {
						oslcRestClient = new OSLCRestClientBasicAuth(providers,
								CreationFactoryURI, MEDIA_TYPE, timeout, login,
								password);
						Requirement req = new Requirement();
						req.setTitle("Sample Test Requirement");
						// Add new requirment via POST

						ClientResponse response = oslcRestClient
								.addOslcResourceReturnClientResponse(req);
						System.out.println("updateOslcResourceReturnClientResponse: "
								+ response.getMessage());


					}
				} catch (Exception e) {
					System.err.println("Read QueryCapabilityURI or CreationFactoryURI failed: "
							+ e.toString());
				}


				// Read Catalog
				oslcRestClient = new OSLCRestClientBasicAuth(
						providers, EnoviaServiceProviderCatalogURI, MEDIA_TYPE, timeout,
						login, password);
				// The catalog is searched for a service provider with this exact title.
				String ServiceProviderTitle = "MBAT UC A1";

				try {
					// The client is bound to the catalog URI, so lookupServiceProviderUrl resolves
					// the title against the catalog's entries.
					String ServiceProviderURI = oslcRestClient
							.lookupServiceProviderUrl(ServiceProviderTitle);

					System.out.println("ServiceProvider URI of ServiceProvider" + ServiceProviderTitle + ": "
							+ ServiceProviderURI);


				} catch (Exception e) {
					System.err.println("Read ServiceProviderUrl failed: "
							+ e.toString());
				}

			}
		} catch (Exception e) {
			// Catches only what escapes the inner try blocks, such as errors while building the
			// clients between the steps.
			System.err.println("Error: " + e.toString());
		}
	}
	static {
		// Static initializers run in textual order, so providers already exists when this runs; it
		// gets both the Jena and the JSON4J providers.
		providers.addAll(JenaProvidersRegistry.getProviders());
		providers.addAll(Json4JProvidersRegistry.getProviders());
	}

}
