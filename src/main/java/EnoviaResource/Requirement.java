/*
 * Inherits every EnoviaObject property and adds one list of links; the class annotations name the
 * RDF type that Lyo writes and expects.
 */
package EnoviaResource;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.Link;

/**
 * An OSLC RM requirement as Enovia serves it, with the requirements it satisfies.
 */
@OslcNamespace(Requirement.OSLC_RM)
@OslcName("Requirement")
@OslcResourceShape(title = "Requirement Resource Shape", describes = Requirement.OSLC_RM + "Requirement")
public class Requirement extends EnoviaObject {
	/**
	 * Starts empty, so getSatisfies returns an empty array rather than null when no satisfies link
	 * arrives.
	 */
	private Link[] satisfies = new Link[0];

	public Requirement() {
	}

	@OslcPropertyDefinition(OSLC_RM + "satisfies")
	public Link[] getSatisfies() {
		return satisfies;
	}

	public void setSatisfies(Link[] satisfies) {
		this.satisfies = satisfies;
	}
}
