/*
 * Posts createContent requests and checks each result both in the JSON answer and directly in
 * Store, where created objects and relationships can be read and changed between calls. titled
 * builds a V6 request that carries the title as the V_Name attribute, id asserts SUCCESS before
 * taking the new id, and linked looks for a relationship. Together they let each test chain
 * creations and then check how the objects are tied. Tests that change Store.expressions remove
 * the entry in finally, because the static store is shared by every test in the run.
 */
package com.lanvebex.newcontent.rest.v1;

import static com.lanvebex.newcontent.rest.v1.WebApp.json;
import static com.lanvebex.newcontent.rest.v1.WebApp.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

import standin.Store;

/** createContent for 3DEXPERIENCE data, XCAD content and folders, with parents and folders. */
class CreateContentTest {
	/**
	 * Id of the seeded V6 3D part template; DialogTest reads the same id back from the
	 * ENOUPSV63DPartTemplateID expression.
	 */
	static final String TEMPLATE = "F4E9EEB500003988582F530900017309";

	static String titled(String type, String title) {
		return json("{'type':'" + type + "','cadOriginType':'V6','attributes':[{'attributes':[{'name':'V_Name','value':'" + title
				+ "','type':'String','associatedType':'VPMReference','modifiedattribute':true}]}]}");
	}

	static String id(JsonObject answer) {
		// The whole answer is the failure message, so a refused creation shows its reason in the
		// test report.
		assertEquals("SUCCESS", answer.getString("result"), answer.toString());
		return answer.getString("id");
	}

	static boolean linked(String type, String from, String to) {
		// Any relationship of that type and direction matches, however many there are.
		return Store.rels.values().stream().anyMatch(r -> r.type.equals(type) && r.from.equals(from) && r.to.equals(to));
	}

	@Test
	void v6ComponentIsACopyOfTheTemplateTitledFromTheAttributes() throws Exception {
		JsonObject answer = post("createContent", titled("component", "Bracket"));
		String id = id(answer);
		// A new id shows the template was copied rather than returned, and the template keeps its
		// own title below, so the new title reached only the copy.
		assertNotEquals(TEMPLATE, id);
		assertTrue(answer.getString("rawAttr").contains("{\"name\":\"title\",\"value\":\"Bracket\"}"), answer.getString("rawAttr"));
		// The usage 3DPart comes from the template, while V_DerivedFrom is expected to be empty on
		// the copy.
		assertEquals("3DPart", Store.attribute(Store.get(id), "PLMEntity.V_usage"));
		assertEquals("", Store.attribute(Store.get(id), "PLMReference.V_DerivedFrom"));
		assertEquals("3D Part Template", Store.attribute(Store.get(TEMPLATE), "V_Name"));
		// Exactly one representation is tied to the copy.
		assertEquals(1, Store.relsFrom(id, "VPMRepInstance").size());
	}

	@Test
	void v6AssemblyIsANewReferenceTitledFromTheAttributes() throws Exception {
		String id = id(post("createContent", titled("assembly", "Frame")));
		// Assemblies are not copied from a template: the result is a plain VPMReference with the
		// given title and no usage.
		assertEquals("VPMReference", Store.get(id).type);
		assertEquals("Frame", Store.attribute(Store.get(id), "V_Name"));
		assertEquals("", Store.attribute(Store.get(id), "V_usage"));
	}

	@Test
	void componentIsInsertedUnderOneOrSeveralParentsButNotUnderA3DPart() throws Exception {
		String first = id(post("createContent", titled("assembly", "Frame")));
		String second = id(post("createContent", titled("assembly", "Cart")));
		JsonObject one = post("createContent?aggregating_context=" + first, titled("component", "Pin"));
		// The first instance under a parent is named after the child's title plus .1.
		assertEquals("Pin.1", one.getString("instanceName"));
		assertTrue(linked("VPMInstance", first, id(one)));
		assertEquals(Store.relsFrom(first, "VPMInstance").get(0).id, one.getString("to[VPMInstance].physicalid"));
		// Several parents go in the body as an array, and the answer lists one instance per parent
		// in the order given.
		JsonObject two = post("createContent", json("{'type':'component','cadOriginType':'V6','aggregating_context':['" + first + "','" + second + "']}"));
		assertEquals(2, two.getJsonArray("instances").size());
		assertEquals(second, two.getJsonArray("instances").getJsonObject(1).getString("parentid"));
		assertTrue(linked("VPMInstance", second, id(two)));
		// The template is a 3D part, which cannot take children.
		JsonObject refused = post("createContent?aggregating_context=" + TEMPLATE, titled("component", "Pin"));
		assertEquals("FAILURE", refused.getString("result"));
		assertEquals("Can not insert", refused.getString("message"));
		// Setting the flag straight in the store marks the second assembly as an embedded
		// component without a request.
		Store.get(second).attrs.put("XCADEmbeddedCmp.V_IsEmbeddedComponent", "TRUE");
		JsonObject embedded = post("createContent", json("{'type':'drawing','cadOriginType':'UPSNXDrawing','title':'Plan','aggregating_context':['" + second + "']}"));
		assertEquals("Can not insert under Embedded Component", embedded.getString("message"));
	}

	@Test
	void componentWithoutCadCodeIsXcadContentAnsweringTheSelects() throws Exception {
		// Without cadOriginType the component is XCAD content, and select=revision adds the
		// revision to rawAttr, where a new object shows A.1.
		JsonObject answer = post("createContent?select=revision", json("{'type':'component','title':'Bolt'}"));
		String id = id(answer);
		// The answer's cestamp must match the stamp Store holds for the object.
		assertEquals(Store.get(id).cestamp, answer.getString("cestamp"));
		String raw = answer.getString("rawAttr");
		assertTrue(raw.contains("\"name\":\"title\",\"type\":\"string\",\"value\":\"Bolt\""), raw);
		assertTrue(raw.contains("\"name\":\"revision\",\"type\":\"string\",\"value\":\"A.1\""), raw);
		assertTrue(raw.contains("isLastMinorRevision") && raw.contains("isDuplicated"), raw);
	}

	@Test
	void newContentIsAttachedToAnExistingFolderOnly() throws Exception {
		String folder = id(post("createContent", json("{'type':'folder','title':'Specs'}")));
		assertEquals("Specs", Store.attribute(Store.get(folder), "V_Name"));
		JsonObject attached = post("createContent?activeFolder=true&folderID=" + folder, titled("component", "Nut"));
		assertEquals(folder, attached.getJsonArray("PhysicalIDToRefresh").getJsonObject(0).getString("physicalid"));
		assertTrue(linked("Vaulted Objects", folder, id(attached)));

		int objects = Store.objects.size();
		// An unknown folder makes the whole creation fail: the answer still carries an id, but no
		// object has it, and the object count is unchanged.
		JsonObject unknown = post("createContent?activeFolder=true&folderID=NOSUCHFOLDER", titled("component", "Nut"));
		assertEquals("ERROR", unknown.getString("result"));
		assertEquals("The new object could not be attached to the folder.", unknown.getString("message"));
		assertNull(Store.get(unknown.getString("id")));
		assertEquals(objects, Store.objects.size());

		// With EnforceFolderObjectLink set, a folderID alone links the object even without
		// activeFolder=true.
		Store.expressions.put("EnforceFolderObjectLink", "true");
		try {
			String enforced = id(post("createContent?folderID=" + folder, json("{'type':'component','title':'Washer'}")));
			assertTrue(linked("Vaulted Objects", folder, enforced));
		} finally {
			Store.expressions.remove("EnforceFolderObjectLink");
		}
	}

	@Test
	void bodyWithoutTypeAnswersNoContent() throws Exception {
		// The answer is status 204 with no JSON when the body names no type.
		assertEquals(204, WebApp.send("POST", "createContent", json("{'title':'Bolt'}")).statusCode());
	}
}
