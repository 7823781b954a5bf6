/*
 * Checks that creating a component goes through whichever creator the ForceClassNameNewContent
 * environment variable names. It posts one createContent request for a component. It then picks
 * its expectations from the simple name after the variable's last dot: the two named creators must
 * report a message when they fail on a folder and must set their CAD origin and file, and any
 * other creator must derive the component from the template.
 */
package com.lanvebex.newcontent.rest.v1;

import static com.lanvebex.newcontent.rest.v1.CreateContentTest.id;
import static com.lanvebex.newcontent.rest.v1.WebApp.json;
import static com.lanvebex.newcontent.rest.v1.WebApp.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

import standin.Store;

/** Run once per creator that ForceClassNameNewContent names (see v1/pom.xml). */
class ForcedCreatorTest {

	@Test
	void componentIsCreatedThroughTheForcedCreator() throws Exception {
		String forced = System.getenv("ForceClassNameNewContent");
		// assumeTrue marks the test as skipped, not failed, when the variable is unset.
		assumeTrue(forced != null);
		Store.Obj created = Store.get(id(post("createContent", json("{'type':'component','cadOriginType':'UPSSWPart','title':'Forced'}"))));
		// lastIndexOf returns -1 when there is no dot, so the whole value is matched.
		switch (forced.substring(forced.lastIndexOf('.') + 1)) {
		case "createUPSContent":
			assertFailureKeepsItsMessage();
			assertEquals("CATIAV5", Store.attribute(created, "XCADExtension.V_CADOrigin"));
			assertTrue(ConnectorsTest.files(created.id).containsKey("UPSV5PartTemplate.cgr"));
			break;
		case "createUPSSLWContent":
			assertFailureKeepsItsMessage();
			assertEquals("SOLIDWORKS", Store.attribute(created, "XCADExtension.V_CADOrigin"));
			assertTrue(ConnectorsTest.files(created.id).containsKey("Forced.sldprt"));
			break;
		default:
			assertEquals(CreateContentTest.TEMPLATE, Store.attribute(created, "PLMReference.V_DerivedFrom"));
		}
	}

	/** A type the creator cannot make fails with the cause's message. */
	private static void assertFailureKeepsItsMessage() throws Exception {
		JsonObject failed = post("createContent", json("{'type':'folder','title':'Forced'}"));
		assertEquals("FAILURE", failed.getString("result"));
		assertNotEquals("", failed.getString("message"));
	}
}
