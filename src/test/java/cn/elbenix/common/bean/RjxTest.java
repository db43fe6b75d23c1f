/*
 * Checks the Rjx reply builder: the preset replies and their JSON, getters that read nested datas,
 * the message list, output options and writing to a Writer. It also covers the R, OS and V
 * helpers.
 */
package cn.elbenix.common.bean;

import static org.junit.Assert.*;

import cn.elbenix.common.DateUtil;
import cn.elbenix.common.exception.RjxException;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class RjxTest {

	// J14
	@Test
	public void replies() {
		assertEquals("{\"message\":\"OK\",\"statusCode\":200}", Rjx.jsonOk().toJson());
		assertTrue(Rjx.jsonOk().isOk());
		assertTrue(Rjx.jsonErr().is(R.ERROR));
		assertEquals(300, Rjx.jsonTimeout().getStatusCode());
		assertEquals("NOTFOUND", Rjx.jsonNotFound().getMessage());
		assertFalse(Rjx.json().isOk());
		// A status code stored as the string "200" still counts as OK.
		assertTrue(Rjx.json().set("statusCode", "200").is(R.OK));

		Rjx rjx = Rjx.json().setBody("b").setArgs(1).setDatas(Rjx.json().set("forward", "/f").set("redirect", "/r"));
		assertEquals("b", rjx.getBody());
		// forward and redirect are read from the datas object; when datas is plain text they are
		// null.
		assertEquals("/f", rjx.getForward());
		assertEquals("/r", rjx.getRedirect());
		assertNull(Rjx.json().setDatas("x").getForward());
		// The blank message is dropped, and later calls append to the list.
		rjx.setMessages("one", " ").setMessages("two");
		assertEquals(Arrays.asList("one", "two"), rjx.get("messages"));
		assertEquals("one", rjx.getMessage());
		assertEquals("one", Rjx.jsonOk().setMessage(null).setMessages("one").getMessage());
		// setMessages sets message only while it is null, so a preset OK stays.
		assertEquals("OK", Rjx.jsonOk().setMessages("two").getMessage());

		Map<String, Object> copy = Rjx.json(rjx.getMap()).toMap();
		assertEquals("b", copy.get("body"));
		// Nulls are kept, the date uses the given pattern, and the callback wraps the JSON.
		assertEquals("cb({\"a\":null,\"d\":\"1970/01/01\"})", Rjx.json().set("a", null).set("d", DateUtil.parse("1970-01-01"))
				.setSerialNull(true).setDateFormat("yyyy/MM/dd").setCallback("cb").jsonValue());
		assertEquals("{\"h\":\"\\u003ci\\u003e\"}", Rjx.json().set("h", "<i>").setDisableHtmlEscaping(false).toString());

		StringWriter writer = new StringWriter();
		Rjx.jsonErr().write(writer);
		Rjx.write("!", writer);
		assertEquals("{\"message\":\"ERROR\",\"statusCode\":500}!", writer.toString());
		// append throws here, and write is expected to turn that into RjxException.
		Writer closed = new StringWriter() {
			@Override
			public StringWriter append(CharSequence csq) {
				throw new IllegalStateException();
			}
		};
		try {
			Rjx.jsonOk().write(closed);
			fail();
		} catch (RjxException e) {
		}

		assertEquals("400", R.NOTFOUND.toString());
		assertEquals(1, R.TRUE.intValue());
		assertFalse(R.FALSE.boolValue());
		assertTrue(R.OK.boolValue());
		assertEquals("500", R.ERROR.strValue());
		// Passes only on Linux.
		assertEquals(OS.LINUX, OS.get());
		assertEquals("\"2021-02-03 04:05:06\"", V.gson.toJson(DateUtil.parse("2021-02-03 04:05:06")));
	}
}
