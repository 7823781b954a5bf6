/*
 * Calls the connectors' template-filling and CAD-origin methods directly, with the embedded web
 * app's Context and a proxy session. Each test prepares its connectors through connector(). It
 * then stores templates or places files under the webapp's ups resources, creates empty objects
 * through the product factories, and fills them. Results are checked through ConnectorsTest.files
 * and Store, keyed by physical id.
 */
package com.lanvebex.newcontent.rest.v1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.newcontent.cad.createCADContent;
import com.lanvebex.newcontent.catiav5.createV5Content;
import com.lanvebex.newcontent.creo.createCREOContent;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import standin.Store;

/** The connectors' public calls that no code of the project makes, as a caller would make them. */
class TemplateObjectTest {
	private final Context context = WebApp.context();

	/**
	 * Sets the context, the proxy session, the template name and the title, and blanks the
	 * specialized type and attributes. It returns the same instance typed as its own subclass, so
	 * its create methods can be chained.
	 */
	private <T extends ENOcreateContentConnectorAdapter> T connector(T connector, String template, String title) {
		connector.setContext(context);
		connector.setHttpSession(WebApp.session());
		connector.settemplateName(template);
		connector.setTitle(title);
		connector.setSpecializedType("");
		connector.setAttributes("");
		return connector;
	}

	/**
	 * Assumes the object also implements IOxIdentifiable; the physical id is the key passed to
	 * Store.get and ConnectorsTest.files.
	 */
	private static String id(INavBusObject object) {
		return ((IOxIdentifiable) object).getOxid().getPhysicalid();
	}

	/**
	 * The connector has no template name; its template info names an already stored object by
	 * physical id, so the fill reads from that object.
	 */
	private createCREOContent fromTemplate(INavBusObject template) {
		createCREOContent creo = connector(new createCREOContent(), "", "Filled");
		creo.setTemplateInfo(jakarta.json.Json.createObjectBuilder().add("physicalid", id(template)).build());
		return creo;
	}

	@Test
	void creoFillsExistingObjectsFromAStoredTemplate() throws Exception {
		// Stores one part, assembly and drawing from the UPSCR templates under the title Stored;
		// these become the templates that fill the objects below.
		createCREOContent creo = connector(new createCREOContent(), "UPSCRPart", "Stored");
		INavBusObject storedPart = creo.createComponent(context);
		INavBusObject storedAssembly = connector(new createCREOContent(), "UPSCRAssembly", "Stored").createAssembly(context);
		INavBusObject storedDrawing = connector(new createCREOContent(), "UPSCRDrawing", "Stored").createDrawing(context);

		// The empty objects are created with the parameters the connector itself reports for each
		// kind, as a caller would before asking it to fill them.
		INavBusObject part = ProductBrowseProvider.get3DPartFactory().create3DPartFromType(context, null, null, null, null, null, null, creo.getParams("component"));
		// Given an existing object, createComponent returns that same instance.
		assertSame(part, fromTemplate(storedPart).createComponent(context, part));
		INavBusObject assembly = ProductBrowseProvider.getReferenceFactory().createProductReferenceFromType(context, null, null, null, null, creo.getParams("assembly"));
		fromTemplate(storedAssembly).createAssembly(context, assembly);
		INavBusObject drawing = ProductBrowseProvider.getRepresentationFactory().createProductRepresentationFromType(context, null, null, null, null, creo.getParams("drawing"));
		fromTemplate(storedDrawing).createDrawing(context, drawing);
		// The stored template's files come back under names taken from the title.
		assertEquals(Set.of("filled.prt.1.1", "UPSCRPart.cgr"), ConnectorsTest.files(id(part)).keySet());
		// The authoring file is copied byte for byte; only its name changes, from stored.prt.1 to
		// filled.prt.1.1.
		assertArrayEquals(ConnectorsTest.files(id(storedPart)).get("stored.prt.1"), ConnectorsTest.files(id(part)).get("filled.prt.1.1"));
		// The assembly gets only its authoring file, unlike the part's cgr and the drawing's svg.
		assertEquals(Set.of("filled.asm.1.1"), ConnectorsTest.files(id(assembly)).keySet());
		assertEquals(Set.of("filled.drw.1.1", "UPSCRDrawing.svg"), ConnectorsTest.files(id(drawing)).keySet());

		createCREOContent missing = connector(new createCREOContent(), "", "Filled");
		missing.setTemplateInfo(jakarta.json.Json.createObjectBuilder().add("physicalid", "NOSUCHTEMPLATE").build());
		// An unknown physical id makes the fill throw with exactly the message TemplateNotFound.
		assertEquals("TemplateNotFound", assertThrows(Exception.class, () -> missing.createComponent(context, part)).getMessage());
	}

	@Test
	void catiaV5RefusesToFillFromATemplateWithoutItsVisualization() throws Exception {
		INavBusObject part = ProductBrowseProvider.get3DPartFactory().create3DPartFromType(context, null, null, null, null, null, null, null);
		INavBusObject drawing = ProductBrowseProvider.getRepresentationFactory().createProductRepresentationFromType(context, null, null, null, null, null);
		for (String extension : new String[] { "CATPart", "CATDrawing" }) {
			// Only the authoring file UPSV5Lone with the current extension is placed in the ups
			// resources. The finally block deletes it again, so other tests never see it.
			File authoring = new File(WebApp.WEBAPP, "WEB-INF/resources/ups/UPSV5Lone." + extension);
			authoring.createNewFile();
			try {
				createV5Content v5 = connector(new createV5Content(), "UPSV5Lone", "Lone");
				// Empty template info carries no physicalid, so no stored object is named.
				v5.setTemplateInfo(jakarta.json.Json.createObjectBuilder().build());
				// println wraps the conditional, because a lambda body cannot be a bare
				// conditional expression. Both the part and the drawing must fail with the
				// localized message TemplateNotFound.
				assertEquals("TemplateNotFound", assertThrows(Exception.class,
						() -> System.out.println(extension.equals("CATPart") ? v5.createComponent(context, part) : v5.createDrawing(context, drawing))).getLocalizedMessage());
			} finally {
				authoring.delete();
			}
		}
	}

	@Test
	void genericConnectorTakesItsOriginFromGetParamsAndItsExtensionFromTheDescriptor() throws Exception {
		createCADContent cad = connector(new createCADContent(), "UPSSWPart", "Generic");
		// The origin set here comes back from getParams as PARAM_CADORIGIN, next to PARAM_XCADID
		// 0.
		cad.setCADOrigin("SOLIDWORKS");
		assertEquals(Map.of("PARAM_CADORIGIN", "SOLIDWORKS", "PARAM_XCADID", "0"), cad.getParams("component"));
		String part = id(cad.createComponent(context));
		assertEquals("SOLIDWORKS", Store.attribute(Store.get(part), "XCADExtension.V_CADOrigin"));
		// UPSSWPart.sldprt is found through the descriptor's SOLIDWORKS component extension.
		assertEquals(Set.of("Generic.icd", "UPSSWPart.cgr"), ConnectorsTest.files(part).keySet());
	}
}
