/*
 * A quality-management resource independent of EnoviaObject, so it carries none of the Enovia
 * attributes. PostData fills the title with a file name and the description with the file's text
 * before posting it.
 */
package EnoviaResource;

import static EnoviaResource.EnoviaObject.DCTERMS;

import org.eclipse.lyo.oslc4j.core.annotation.OslcName;
import org.eclipse.lyo.oslc4j.core.annotation.OslcNamespace;
import org.eclipse.lyo.oslc4j.core.annotation.OslcPropertyDefinition;
import org.eclipse.lyo.oslc4j.core.annotation.OslcResourceShape;
import org.eclipse.lyo.oslc4j.core.model.AbstractResource;

/**
 * An OSLC QM test case with a title and a description.
 */
@OslcNamespace(TestCase.OSLC_QM)
@OslcName("TestCase")
@OslcResourceShape(title = "Test Case Resource Shape", describes = TestCase.OSLC_QM + "TestCase")
public class TestCase extends AbstractResource {
	/**
	 * The QM namespace is used only for the class-level type; both properties use Dublin Core
	 * terms imported from EnoviaObject.
	 */
	public static final String OSLC_QM = "http://open-services.net/ns/qm#";

	private String title;
	private String description;

	public TestCase() {
	}

	@OslcPropertyDefinition(DCTERMS + "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@OslcPropertyDefinition(DCTERMS + "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
