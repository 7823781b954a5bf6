/*
 * Calls the services behind the dialog's questions and checks their JSON answers against the
 * seeded store. Objects for the origin questions are made straight in Store through object,
 * bypassing createContent, so each test sets the exact origin and usage attributes. strings
 * flattens a JSON array into Java strings so answers compare with List.of. Expressions added
 * through MqlUtil are removed from Store.expressions in finally, because the store outlives each
 * test.
 */
package com.lanvebex.newcontent.rest.v1;

import static com.lanvebex.newcontent.rest.v1.WebApp.get;
import static com.lanvebex.newcontent.rest.v1.WebApp.json;
import static com.lanvebex.newcontent.rest.v1.WebApp.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.newcontent.rest.v1.services.ENOnewcontentservice;
import com.matrixone.apps.domain.util.MqlUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;

import org.junit.jupiter.api.Test;

import standin.Store;

/** The creation dialog's questions. */
class DialogTest {

	/**
	 * With a null key each value is a JSON string whose text still has its quotes, so they are
	 * stripped; otherwise each value must be an object, and the key's string is taken from it.
	 */
	private static List<String> strings(Iterable<JsonValue> values, String key) {
		List<String> out = new ArrayList<>();
		for (JsonValue v : values)
			out.add(key == null ? v.toString().replace("\"", "") : v.asJsonObject().getString(key));
		return out;
	}

	@Test
	void insertableCadsListEveryDescribedCadAndFilterByParent() throws Exception {
		JsonObject all = get("getInsertableCADS");
		// The list is compared in order, so any reordering fails; index 1 is SOLIDWORKS, whose
		// prefix and icon are checked below.
		assertEquals(List.of("CATIAV5", "SOLIDWORKS", "CREO", "NX", "INVENTOR", "AUTOCAD", "SOLIDEDGE", "ZUKENDSCR", "3DExperience"),
				strings(all.getJsonArray("results"), "CAD"));
		assertEquals("UPSSW", all.getJsonArray("results").getJsonObject(1).getString("prefix"));
		assertEquals("SOLIDWORKS", all.getJsonArray("results").getJsonObject(1).getString("icon"));
		// A parent of origin NX allows only NX, while a V6 parent allows all nine.
		assertEquals(List.of("NX"), strings(get("getInsertableCADS?parentCADOrigins=NX").getJsonArray("results"), "CAD"));
		assertEquals(9, get("getInsertableCADS?parentCADOrigins=V6").getJsonArray("results").size());
	}

	@Test
	void subtypesKeepNonAbstractSpecializations() throws Exception {
		JsonObject types = get("getsubtypes?type=VPMReference");
		// There are two entries, the type itself and its specialization CustomReference, each with
		// its display name; an unknown type gives an empty object.
		assertEquals(2, types.size());
		assertEquals("Physical Product", types.getJsonObject("VPMReference").getString("nlsname"));
		assertEquals("Custom Product", types.getJsonObject("CustomReference").getString("nlsname"));
		assertEquals(0, get("getsubtypes?type=NoSuchType").size());
	}

	@Test
	void templatesFollowTypeAvailableCadsAndSpecializedTypes() throws Exception {
		JsonObject components = get("getTemplatesNames?templateType=component");
		List<String> names = strings(components.getJsonArray("results"), "fileName");
		// Templates are listed by base name. Neither visualization companions such as
		// UPSSWPart.cgr nor templates of another kind such as UPSSWAssembly appear.
		assertTrue(names.containsAll(List.of("UPSV5Part", "UPSSWPart", "UPSIVPart", "UPSZKBoard")), names.toString());
		assertFalse(names.contains("UPSSWPart.cgr") || names.contains("UPSSWAssembly"), names.toString());
		assertEquals("VPMReference", components.getJsonObject("types").getJsonObject("VPMReference").getString("DSType"));
		// filenameStatus holds eight entries keyed by template prefix, such as UPSV5.
		assertEquals(8, components.getJsonObject("filenameStatus").size());
		assertEquals("TRUE", components.getJsonObject("filenameStatus").getJsonObject("UPSV5").getString("filenameStatus"));
		assertEquals(0, get("getTemplatesNames?templateType=unknown").getJsonArray("results").size());
		try {
			// The expressions are added with MqlUtil but removed in finally straight from
			// Store.expressions.
			MqlUtil.mqlCommand(WebApp.context(), "add expression $1 value $2", "ENOAvailableCADSforNew", "CATIAV5,SOLIDWORKS");
			MqlUtil.mqlCommand(WebApp.context(), "add expression $1 value $2", "ENODisplaySpecializedTypes", "true");
			// With the available CADs limited to CATIAV5 and SOLIDWORKS, only their templates
			// remain; with specialized types shown, CustomReference joins the assembly types.
			List<String> limited = strings(get("getTemplatesNames?templateType=component").getJsonArray("results"), "fileName");
			assertTrue(limited.contains("UPSSWPart") && limited.contains("UPSV5Part"), limited.toString());
			assertFalse(limited.contains("UPSNXPart") || limited.contains("UPSIVPart"), limited.toString());
			assertTrue(get("getTemplatesNames?templateType=assembly").getJsonObject("types").containsKey("CustomReference"));
		} finally {
			Store.expressions.remove("ENOAvailableCADSforNew");
			Store.expressions.remove("ENODisplaySpecializedTypes");
		}
	}

	@Test
	void expressionsAnswerTheirValueOrEmpty() throws Exception {
		JsonObject result = post("checkM1Expressions",
				json("{'data':[{'expression':'ENOUPSV63DPartTemplateID'},{'expression':'NoSuchExpression'}]}")).getJsonObject("result");
		// A missing expression answers an empty string instead of dropping the key.
		assertEquals("F4E9EEB500003988582F530900017309", result.getString("ENOUPSV63DPartTemplateID"));
		assertEquals("", result.getString("NoSuchExpression"));
	}

	private static String object(String type, String attribute, String value, String usage) {
		// Created straight in Store, so no service logic touches the attributes set here; the name
		// and revision come from Store.create's defaults.
		Store.Obj o = Store.create(type, null, null);
		o.attrs.put(attribute, value);
		o.attrs.put("PLMEntity.V_usage", usage);
		return o.id;
	}

	@Test
	void cadOriginTypeMapsReferencesAndDrawings() throws Exception {
		String v5 = object("VPMReference", "XCADExtension.V_CADOrigin", "CATIAV5", "3DPart");
		JsonObject answer = get("getCADOriginType?objectId=" + v5);
		// CATIAV5 on a VPMReference answers V5 together with its usage. The next lines expect V6
		// from a CustomReference despite its NX origin, V5 from a Drawing's file origin, and an
		// empty answer for a 3DShape.
		assertEquals("V5", answer.getString("cadOrigintype"));
		assertEquals("3DPart", answer.getString("V_usage"));
		assertEquals("V6", get("getCADOriginType?objectId=" + object("CustomReference", "XCADExtension.V_CADOrigin", "NX", "")).getString("cadOrigintype"));
		assertEquals("V5", get("getCADOriginType?objectId=" + object("Drawing", "XCADRepExtension.V_CADFileOrigin", "CATIAV5", "")).getString("cadOrigintype"));
		assertEquals("", get("getCADOriginType?objectId=" + object("3DShape", "PLMEntity.V_Name", "shape", "")).getString("cadOrigintype"));
	}

	@Test
	void callsWithoutSignInAnswer401() {
		// A proxy whose every method returns null gives a request with no session, and calling the
		// service directly skips SignInFilter.
		HttpServletRequest signedOut = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		WebApplicationException refused = assertThrows(WebApplicationException.class,
				() -> new ENOnewcontentservice().getCADOriginType(signedOut, null, CreateContentTest.TEMPLATE));
		assertEquals(401, refused.getResponse().getStatus());
	}

	@Test
	void cadOriginsTypesAnswerDistinctOriginsAndUsages() throws Exception {
		// Two identical SOLIDWORKS references, a CREO drawing, and a reference with no origin,
		// which answers V6.
		String body = "{'data':[{'objectId':'" + object("VPMReference", "XCADExtension.V_CADOrigin", "SOLIDWORKS", "3DPart")
				+ "'},{'objectId':'" + object("VPMReference", "XCADExtension.V_CADOrigin", "SOLIDWORKS", "3DPart")
				+ "'},{'objectId':'" + object("Drawing", "XCADRepExtension.V_CADFileOrigin", "CREO", "")
				+ "'},{'objectId':'" + object("VPMReference", "XCADExtension.V_CADOrigin", "", "") + "'}]}";
		JsonObject result = post("getCADOriginsTypes", json(body)).getJsonObject("result");
		// Origins come back distinct but in no asserted order, so they are sorted; empty usages
		// are dropped, and the two 3DPart usages become one.
		assertEquals(List.of("CREO", "SOLIDWORKS", "V6"), strings(result.getJsonArray("cadOrigintypes"), null).stream().sorted().toList());
		assertEquals(List.of("3DPart"), strings(result.getJsonArray("V_usages"), null));
		// An entry without objectId gives empty origin and usage arrays rather than an error.
		JsonObject none = post("getCADOriginsTypes", json("{'data':[{'x':1}]}")).getJsonObject("result");
		assertEquals(0, none.getJsonArray("cadOrigintypes").size() + none.getJsonArray("V_usages").size());
	}
}
