/*
 * Each getter with @OslcPropertyDefinition is one RDF property whose URI is a namespace constant
 * plus a local name. Lyo reads and writes that property through the getter and the setter of the
 * matching name, so renaming only one of the pair breaks the mapping. Subclasses add their
 * class-level shape and extra properties. Every value here is a plain String.
 */
package EnoviaResource;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * What a requirement and a requirement collection share, the Dublin Core and OSLC properties and
 * the Enovia attributes that OSCL_DEMO reads. The Enovia attributes live in one namespace of their
 * own.
 */
public abstract class EnoviaObject extends AbstractResource {
	/**
	 * Each namespace ends in a slash or hash, so appending a local name gives a full property URI;
	 * subclasses and TestCase build their URIs from these constants.
	 */
	public static final String DCTERMS = "http://purl.org/dc/terms/";
	public static final String OSLC = "http://open-services.net/ns/core#";
	public static final String OSLC_RM = "http://open-services.net/ns/rm#";
	public static final String ENOVIA = "http://www.3ds.com/enovia/rm#";

	/**
	 * Each field stays null when the received resource lacks that property.
	 */
	private String identifier;
	private String name;
	private String title;
	private String shortTitle;
	private String description;
	private String enoviaTitle;
	private String content_Type;
	private String current;
	private String designated_User;
	private String difficulty;
	private String estimated_Cost;
	private String organization;
	private String priority;
	private String requirement_Classification;

	@OslcPropertyDefinition(DCTERMS + "identifier")
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Enovia's lower-case name is a different property from the capitalised Enovia attributes
	 * below, because property URIs are case-sensitive.
	 */
	@OslcPropertyDefinition(ENOVIA + "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The Dublin Core title; getEnoviaTitle maps the separate Enovia Title attribute in another
	 * namespace, so the two can hold different values.
	 */
	@OslcPropertyDefinition(DCTERMS + "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The OSLC core shortTitle, not a Dublin Core term.
	 */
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

	/**
	 * Each Enovia attribute carries an OslcName equal to the last segment of its property URI;
	 * here that keeps the name Title although the Java property is enoviaTitle.
	 */
	@OslcName("Title")
	@OslcPropertyDefinition(ENOVIA + "Title")
	public String getEnoviaTitle() {
		return enoviaTitle;
	}

	public void setEnoviaTitle(String enoviaTitle) {
		this.enoviaTitle = enoviaTitle;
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
}
