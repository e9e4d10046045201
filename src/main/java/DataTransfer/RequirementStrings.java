package DataTransfer;

import java.util.HashSet;
import java.util.Set;

import EnoviaResource.Requirement;

/**
 * The text fields of one requirement, with the server resource it was read from or stored as
 * (null until it is stored) and the titles of the requirements it is linked to.
 */
public class RequirementStrings {
	public String id = "";
	public String name = "";
	public String shortTitle = "";
	public String title = "";
	public String description = "";
	public Requirement req = null;
	public Set<String> linkedTo = new HashSet<String>();

	public RequirementStrings() {
	}
}
