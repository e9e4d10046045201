package EnoviaResource;

import static EnoviaResource.Requirement.DCTERMS;
import static EnoviaResource.Requirement.ENOVIA;
import static EnoviaResource.Requirement.OSLC;
import static EnoviaResource.Requirement.OSLC_RM;

import java.net.URI;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * Written for this project in place of the missing Enovia resource class: an OSLC RM
 * requirement collection as Enovia serves it, with the requirements it uses and the Enovia
 * attributes that OSCL_DEMO prints (namespaces as in Requirement).
 */
@OslcNamespace(Requirement.OSLC_RM)
@OslcName("RequirementCollection")
@OslcResourceShape(title = "Requirement Collection Resource Shape", describes = Requirement.OSLC_RM + "RequirementCollection")
public class RequirementCollection extends AbstractResource {
	private String identifier;
	private String name;
	private String title;
	private String shortTitle;
	private String description;
	private URI[] uses = new URI[0];
	private String enoviaTitle;
	private String access_Type;
	private String clau;
	private String content_Type;
	private String current;
	private String designated_User;
	private String difficulty;
	private String estimated_Cost;
	private String is_Version_Object;
	private String language;
	private String move_Files_To_Version;
	private String organization;
	private String priority;
	private String requirement_Classification;
	private String suspend_Versioning;

	public RequirementCollection() {
	}

	@OslcPropertyDefinition(DCTERMS + "identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@OslcPropertyDefinition(ENOVIA + "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@OslcPropertyDefinition(DCTERMS + "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition(OSLC + "shortTitle")
	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	@OslcPropertyDefinition(DCTERMS + "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@OslcPropertyDefinition(OSLC_RM + "uses")
	public URI[] getUses() {
		return uses;
	}

	public void setUses(URI[] uses) {
		this.uses = uses;
	}

	@OslcName("Title")
	@OslcPropertyDefinition(ENOVIA + "Title")
	public String getEnoviaTitle() {
		return enoviaTitle;
	}

	public void setEnoviaTitle(String enoviaTitle) {
		this.enoviaTitle = enoviaTitle;
	}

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

	@OslcName("Content_Type")
	@OslcPropertyDefinition(ENOVIA + "Content_Type")
	public String getContent_Type() {
		return content_Type;
	}

	public void setContent_Type(String content_Type) {
		this.content_Type = content_Type;
	}

	@OslcName("Current")
	@OslcPropertyDefinition(ENOVIA + "Current")
	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	@OslcName("Designated_User")
	@OslcPropertyDefinition(ENOVIA + "Designated_User")
	public String getDesignated_User() {
		return designated_User;
	}

	public void setDesignated_User(String designated_User) {
		this.designated_User = designated_User;
	}

	@OslcName("Difficulty")
	@OslcPropertyDefinition(ENOVIA + "Difficulty")
	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	@OslcName("Estimated_Cost")
	@OslcPropertyDefinition(ENOVIA + "Estimated_Cost")
	public String getEstimated_Cost() {
		return estimated_Cost;
	}

	public void setEstimated_Cost(String estimated_Cost) {
		this.estimated_Cost = estimated_Cost;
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

	@OslcName("Organization")
	@OslcPropertyDefinition(ENOVIA + "Organization")
	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	@OslcName("Priority")
	@OslcPropertyDefinition(ENOVIA + "Priority")
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	@OslcName("Requirement_Classification")
	@OslcPropertyDefinition(ENOVIA + "Requirement_Classification")
	public String getRequirement_Classification() {
		return requirement_Classification;
	}

	public void setRequirement_Classification(String requirement_Classification) {
		this.requirement_Classification = requirement_Classification;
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
