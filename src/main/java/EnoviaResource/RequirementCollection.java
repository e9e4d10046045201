/*
 * A collection carries the same shared properties as a requirement plus its own Enovia attributes,
 * each mapped through an annotated getter and its matching setter. Its namespace and described
 * type come from OSLC_RM, which Requirement.OSLC_RM reaches through inheritance from EnoviaObject.
 */
package EnoviaResource;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;

/**
 * An OSLC RM requirement collection as Enovia serves it, with the requirements it uses and the
 * Enovia attributes that OSCL_DEMO prints beside those of EnoviaObject.
 */
@OslcNamespace(Requirement.OSLC_RM)
@OslcName("RequirementCollection")
@OslcResourceShape(title = "Requirement Collection Resource Shape", describes = Requirement.OSLC_RM + "RequirementCollection")
public class RequirementCollection extends EnoviaObject {
	/**
	 * Plain URIs, unlike the Link values of Requirement.satisfies, so no label is kept for a uses
	 * link. The array starts empty, so the getter returns an empty array when no uses property
	 * arrives.
	 */
	private URI[] uses = new URI[0];
	/**
	 * Every Enovia attribute is kept as a String whatever its kind, so Is_Version_Object and
	 * Suspend_Versioning hold the server's text, not a boolean.
	 */
	private String access_Type;
	private String clau;
	private String is_Version_Object;
	private String language;
	private String move_Files_To_Version;
	private String suspend_Versioning;

	public RequirementCollection() {
	}

	@OslcPropertyDefinition(OSLC_RM + "uses")
	public URI[] getUses() {
		return uses;
	}

	public void setUses(URI[] uses) {
		this.uses = uses;
	}

	/**
	 * As in EnoviaObject, each OslcName repeats the last segment of its property URI in the Enovia
	 * namespace.
	 */
	@OslcName("Access_Type")
	@OslcPropertyDefinition(ENOVIA + "Access_Type")
	public String getAccess_Type() {
		return access_Type;
	}

	public void setAccess_Type(String access_Type) {
		this.access_Type = access_Type;
	}

	@OslcName("Clau")
	@OslcPropertyDefinition(ENOVIA + "Clau")
	public String getClau() {
		return clau;
	}

	public void setClau(String clau) {
		this.clau = clau;
	}

	@OslcName("Is_Version_Object")
	@OslcPropertyDefinition(ENOVIA + "Is_Version_Object")
	public String getIs_Version_Object() {
		return is_Version_Object;
	}

	public void setIs_Version_Object(String is_Version_Object) {
		this.is_Version_Object = is_Version_Object;
	}

	@OslcName("Language")
	@OslcPropertyDefinition(ENOVIA + "Language")
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@OslcName("Move_Files_To_Version")
	@OslcPropertyDefinition(ENOVIA + "Move_Files_To_Version")
	public String getMove_Files_To_Version() {
		return move_Files_To_Version;
	}

	public void setMove_Files_To_Version(String move_Files_To_Version) {
		this.move_Files_To_Version = move_Files_To_Version;
	}

	@OslcName("Suspend_Versioning")
	@OslcPropertyDefinition(ENOVIA + "Suspend_Versioning")
	public String getSuspend_Versioning() {
		return suspend_Versioning;
	}

	public void setSuspend_Versioning(String suspend_Versioning) {
		this.suspend_Versioning = suspend_Versioning;
	}
}
