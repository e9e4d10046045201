package Demo;

import java.net.URI;
import java.util.Set;

import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.handlers.BasicAuthSecurityHandler;
import org.eclipse.lyo.oslc4j.client.OslcRestClient;
import org.eclipse.lyo.oslc4j.core.model.CreationFactory;
import org.eclipse.lyo.oslc4j.core.model.QueryCapability;
import org.eclipse.lyo.oslc4j.core.model.Service;
import org.eclipse.lyo.oslc4j.core.model.ServiceProvider;
import org.eclipse.lyo.oslc4j.core.model.ServiceProviderCatalog;

/**
 * Lyo's OslcRestClient for one URI, logging in with HTTP Basic authentication through Wink's
 * BasicAuthSecurityHandler, plus lookups in the service provider or service provider catalog found
 * at that URI.
 */
public class OSLCRestClientBasicAuth {
	private final OslcRestClient client;

	public OSLCRestClientBasicAuth(Set<Class<?>> providers, String uri, String mediaType,
			int timeout, String login, String password) {
		client = new OslcRestClient(providers, uri, mediaType, timeout,
				new BasicAuthSecurityHandler(login, password));
	}

	public <T> T[] getOslcResources(Class<T[]> arrayClass) {
		return client.getOslcResources(arrayClass);
	}

	public <T> T addOslcResource(T resource) {
		return client.addOslcResource(resource);
	}

	public ClientResponse addOslcResourceReturnClientResponse(Object resource) {
		return client.addOslcResourceReturnClientResponse(resource);
	}

	public ClientResponse updateOslcResourceReturnClientResponse(Object resource) {
		return client.updateOslcResourceReturnClientResponse(resource);
	}

	/**
	 * The creation URI of the first creation factory for resourceType in a service of domain, or
	 * null if the service provider has none.
	 */
	public String lookupCreationFactory(String domain, String resourceType) {
		for (Service service : client.getOslcResource(ServiceProvider.class).getServices())
			if (domain.equals(String.valueOf(service.getDomain())))
				for (CreationFactory factory : service.getCreationFactories())
					for (URI type : factory.getResourceTypes())
						if (resourceType.equals(type.toString()))
							return factory.getCreation().toString();
		return null;
	}

	/**
	 * The query base URI of the first query capability for resourceType in a service of domain,
	 * or null if the service provider has none.
	 */
	public String lookupQueryCapability(String domain, String resourceType) {
		for (Service service : client.getOslcResource(ServiceProvider.class).getServices())
			if (domain.equals(String.valueOf(service.getDomain())))
				for (QueryCapability capability : service.getQueryCapabilities())
					for (URI type : capability.getResourceTypes())
						if (resourceType.equals(type.toString()))
							return capability.getQueryBase().toString();
		return null;
	}

	/**
	 * The URI of the first service provider in the catalog whose title is title, or null.
	 */
	public String lookupServiceProviderUrl(String title) {
		for (ServiceProvider provider : client.getOslcResource(ServiceProviderCatalog.class)
				.getServiceProviders())
			if (title.equals(provider.getTitle()))
				return provider.getAbout().toString();
		return null;
	}
}
