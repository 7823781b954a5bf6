/*
 * Sends createContent requests for each CAD's templates and checks, straight in the shared Store,
 * which files were checked in, which origin was recorded and which origins getCADOriginsTypes
 * reports. check turns a compact spec into the request and the expected file names. The ids it
 * returns feed answersOrigins, so each CAD test creates its objects and then asks for all their
 * origins in one call.
 */
package com.lanvebex.newcontent.rest.v1;

import static com.lanvebex.newcontent.rest.v1.CreateContentTest.id;
import static com.lanvebex.newcontent.rest.v1.WebApp.json;
import static com.lanvebex.newcontent.rest.v1.WebApp.post;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.jupiter.api.Test;

import standin.Store;

/** createContent through create_UPS_Content and each CAD's connector. */
class ConnectorsTest {

	/** The files checked in on the object and its representations. */
	static Map<String, byte[]> files(String id) {
		// A TreeMap keeps the names sorted so its key set compares directly with the expected set;
		// a later object's file with the same name replaces an earlier one.
		Map<String, byte[]> out = new TreeMap<>();
		// The object comes first, then every object its VPMRepInstance relationships point to, so
		// files checked in on representations count too.
		List<String> ids = new ArrayList<>(List.of(id));
		Store.relsFrom(id, "VPMRepInstance").forEach(r -> ids.add(r.to));
		for (String each : ids)
			Store.get(each).files.values().forEach(f -> out.put(f.name, f.bytes));
		return out;
	}

	static JsonObject create(String body) throws Exception {
		return post("createContent", json(body));
	}

	/**
	 * Creates "type template.ext=stored|stored" titled "Bolt 7" and checks the object's origin, the
	 * names of its files and that the first one holds the template's bytes.
	 */
	static String check(String origin, String spec) throws Exception {
		// For "component UPSV5Part.CATPart=<id>.CATPart|<id>.cgr", type is "component", files[0]
		// is "UPSV5Part.CATPart", files[1] is "<id>.CATPart|<id>.cgr" and the template is
		// "UPSV5Part"; the cut at the first dot also turns "UPSCRPart.prt" into "UPSCRPart".
		String type = spec.substring(0, spec.indexOf(' '));
		String[] files = spec.substring(spec.indexOf(' ') + 1).split("=");
		String template = files[0].substring(0, files[0].indexOf('.'));
		String id = id(create("{'type':'" + type + "','cadOriginType':'" + template + "','title':'Bolt 7'}"));
		// <id> is replaced by the object's PLM_ExternalID, which is only known after creation; the
		// first listed name is the one whose bytes are compared with the template.
		List<String> expected = List.of(files[1].replace("<id>", Store.attribute(Store.get(id), "PLM_ExternalID")).split("\\|"));
		Map<String, byte[]> stored = files(id);
		assertEquals(new TreeSet<>(expected), stored.keySet(), spec);
		assertArrayEquals(WebApp.template(files[0]), stored.get(expected.get(0)));
		// The origin stored here is the CAD name, such as CATIAV5, which getCADOriginsTypes may
		// report in another form, such as V5 in catiaV5.
		assertEquals(origin, Store.attribute(Store.get(id), type.equals("drawing") ? "XCADRepExtension.V_CADFileOrigin" : "XCADExtension.V_CADOrigin"));
		return id;
	}

	static void answersOrigins(Set<String> origins, String... ids) throws Exception {
		StringBuilder body = new StringBuilder("{'data':[");
		// The opening "{'data':[" is nine characters long, so the first id goes in without a
		// comma, and each later one, with the body now past ten characters, gets one.
		for (String id : ids)
			body.append(body.length() > 10 ? "," : "").append("{'objectId':'").append(id).append("'}");
		Set<String> answered = new TreeSet<>();
		// Each answered origin is a JSON string; stripping its quotes and collecting into a
		// TreeSet makes the comparison ignore order and duplicates.
		for (JsonValue v : post("getCADOriginsTypes", json(body + "]}")).getJsonObject("result").getJsonArray("cadOrigintypes"))
			answered.add(v.toString().replace("\"", ""));
		assertEquals(new TreeSet<>(origins), answered);
	}

	@Test
	void catiaV5() throws Exception {
		// All three V5 objects answer the single origin V5, not the CATIAV5 stored on them.
		answersOrigins(Set.of("V5"), check("CATIAV5", "component UPSV5Part.CATPart=<id>.CATPart|<id>.cgr"),
				check("CATIAV5", "assembly UPSV5Product.CATProduct=<id>.CATProduct"),
				check("CATIAV5", "drawing UPSV5DrawingISOA0PortaitTemplate.CATDrawing=<id>.CATDrawing|<id>.udl"));
	}

	@Test
	void solidWorks() throws Exception {
		// Only the set of origins is compared, so the test does not pin down which of the three
		// objects answers V6.
		answersOrigins(Set.of("SOLIDWORKS", "V6"), check("SOLIDWORKS", "component UPSSWPart.sldprt=Bolt 7.sldprt|UPSSWPart.cgr"),
				check("SOLIDWORKS", "assembly UPSSWAssembly.sldasm=Bolt 7.sldasm"),
				check("SOLIDWORKS", "drawing UPSSWDrawing.slddrw=Bolt 7.slddrw|UPSSWDrawing.udl"));
	}

	@Test
	void creo() throws Exception {
		// The expected Creo names turn the title into lower case with an underscore for the space
		// and add a .1 suffix.
		answersOrigins(Set.of("CREO"), check("CREO", "component UPSCRPart.prt=bolt_7.prt.1|UPSCRPart.cgr"),
				check("CREO", "assembly UPSCRAssembly.asm=bolt_7.asm.1"), check("CREO", "drawing UPSCRDrawing.drw=bolt_7.drw.1|UPSCRDrawing.svg"));
	}

	@Test
	void nx() throws Exception {
		// All three NX objects are expected to store a .prt authoring file, whatever the
		// template's own extension.
		answersOrigins(Set.of("NX"), check("NX", "component UPSNXPart.prt=Bolt 7.prt|UPSNXPart.cgr"),
				check("NX", "assembly UPSNXAssembly.asm=Bolt 7.prt"), check("NX", "drawing UPSNXDrawing.drw=Bolt 7.prt|UPSNXDrawing.svg"));
	}

	@Test
	void inventor() throws Exception {
		answersOrigins(Set.of("INVENTOR", "V6"), check("INVENTOR", "component UPSIVPart.ipt=Bolt 7.ipt|UPSIVPart.cgr"),
				check("INVENTOR", "assembly UPSIVAssembly.iam=Bolt 7.iam"), check("INVENTOR", "drawing UPSIVDrawing.idw=Bolt 7.idw|UPSIVDrawing.svg"));
	}

	@Test
	void autocadSolidEdgeAndZuken() throws Exception {
		// AutoCAD, Solid Edge and Zuken objects together answer only V6.
		answersOrigins(Set.of("V6"), check("AUTOCAD", "drawing UPSADDrawing.dwg=Bolt 7.dwg|UPSADDrawing.svg"),
				check("SOLIDEDGE", "component UPSSEPart.par=Bolt 7.par|UPSSEPart.cgr"), check("SOLIDEDGE", "assembly UPSSEAssembly.asm=Bolt 7.asm"),
				check("SOLIDEDGE", "drawing UPSSEDrawing.dft=Bolt 7.dft|UPSSEDrawing.svg"),
				check("ZUKENDSCR", "component UPSZKBoard.step=Bolt 7.step|UPSZKBoard.cgr"));
	}

	@Test
	void plainCadCodesUseTheTemplateNamedAfterTheCode() throws Exception {
		// The authoring file takes the title while the visualization file keeps the template's
		// base name, as in SW.cgr and SE.svg.
		check("SOLIDWORKS", "component SW.sldprt=Bolt 7.sldprt|SW.cgr");
		check("SOLIDEDGE", "drawing SE.dft=Bolt 7.dft|SE.svg");
	}

	@Test
	void connectorsRefuseBadTitlesFileNamesAndMissingTemplates() throws Exception {
		// Title checks answer short message keys, while the file name check answers a readable
		// sentence naming the bad character.
		assertEquals("emptyTitle", create("{'type':'component','cadOriginType':'UPSNXPart','title':''}").getString("message"));
		assertEquals("forbiddenChar", create("{'type':'component','cadOriginType':'UPSSWPart','title':'a@b'}").getString("message"));
		assertEquals("The file name contains invalid characters: \"*\"",
				create("{'type':'component','cadOriginType':'UPSV5Part','title':'Bolt','filename':'a*b'}").getString("message"));
		JsonObject missing = create("{'type':'component','cadOriginType':'UPSSWNoSuchTemplate','title':'Bolt'}");
		assertEquals("FAILURE", missing.getString("result"));
		assertEquals("TemplateNotFound", missing.getString("message"));
		// A V5 template whose visualization file is missing is refused as a whole.
		for (String[] lone : new String[][] { { "component", "UPSV5Lone.CATPart" }, { "drawing", "UPSV5Lone.CATDrawing" } }) {
			// The empty authoring file is put in the deployed template folder and deleted in
			// finally, so a failing assertion does not leave it there for later tests.
			File authoring = new File(WebApp.WEBAPP, "WEB-INF/resources/ups/" + lone[1]);
			authoring.createNewFile();
			try {
				assertEquals("TemplateNotFound", create("{'type':'" + lone[0] + "','cadOriginType':'UPSV5Lone','title':'Bolt'}").getString("message"));
			} finally {
				authoring.delete();
			}
		}
	}

	@Test
	void requestAttributesBringTheirInterfacesAndDatesInGmt() throws Exception {
		// An interface named in the request's attributes block is added to the object's
		// interfaces.
		String extended = id(create("{'type':'component','cadOriginType':'UPSSWPart','title':'Ext','attributes':[{'interfaces':['XP_VPMReference_Ext']}]}"));
		assertTrue(Store.get(extended).interfaces.contains("XP_VPMReference_Ext"));
		TimeZone zone = TimeZone.getDefault();
		// Moving the JVM default zone far from GMT shows that the date is read and written in GMT
		// rather than local time; finally restores the zone because it is global to the whole test
		// run.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			String dated = id(create("{'type':'component','cadOriginType':'UPSSWPart','title':'Dated','attributes':[{'attributes':[{'name':'V_description',"
					+ "'value':'2026/01/02@10:00:00:GMT','type':'Date','associatedType':'VPMReference','modifiedattribute':true}]}]}"));
			assertEquals("2026-01-02T10:00:00Z", Store.attribute(Store.get(dated), "V_description"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void cadComponentIsInsertedUnderAnAssembly() throws Exception {
		String assembly = check("NX", "assembly UPSNXAssembly.asm=Bolt 7.prt");
		// aggregating_context in the query string inserts the new part under the assembly created
		// just before.
		JsonObject inserted = post("createContent?aggregating_context=" + assembly,
				json("{'type':'component','cadOriginType':'UPSNXPart','title':'Pin'}"));
		String id = id(inserted);
		// The answer names the new VPMInstance relationship, and the instance name is the part's
		// name plus .1.
		assertEquals(Store.relsFrom(assembly, "VPMInstance").get(0).id, inserted.getString("to[VPMInstance].physicalid"));
		assertEquals(Store.get(id).name + ".1", inserted.getString("instanceName"));
	}
}
