/*
 * Tests the M response helpers and ArgumentsResolver inside a Spring MVC context built fresh
 * before each test and called through MockMvc. The m test writes each helper's JSON into a mock
 * response and reads it back as a map, then checks file download and client-IP lookup through the
 * Pages controller. The arguments test checks that parameters with a prefix bind into a nested
 * User.
 */
package cn.elbenix.common.web;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.GsonUtil;
import cn.elbenix.common.User;
import cn.elbenix.common.bean.Rjx;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * M and ArgumentsResolver under Spring MVC's DispatcherServlet, driven by MockMvc.
 */
public class WebTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MockMvc mvc;

	/**
	 * Each handler writes its result straight to the response through M, so no view is resolved.
	 */
	@Controller
	public static class Pages {
		@RequestMapping("/user")
		public void user(@As("user") User user, HttpServletResponse response) throws IOException {
			M.responseOk(response.getWriter(), user);
		}

		@RequestMapping("/named")
		public void named(@As User user, HttpServletResponse response) throws IOException {
			M.responseJson(response.getWriter(), user);
		}

		@RequestMapping("/ip")
		public void ip(HttpServletRequest request, HttpServletResponse response) throws IOException {
			M.response(response.getWriter(), M.remoteIp(request));
		}

		@RequestMapping("/down")
		public void down(@RequestParam String path, HttpServletResponse response) {
			M.down(response, new File(path), "text/plain");
		}
	}

	@Configuration
	@EnableWebMvc
	public static class Config implements WebMvcConfigurer {
		@Bean
		public Pages pages() {
			return new Pages();
		}

		@Override
		public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
			resolvers.add(new ArgumentsResolver());
		}
	}

	@Before
	public void context() {
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.setServletContext(new MockServletContext());
		context.register(Config.class);
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	/**
	 * Runs one M helper against a mock response's writer and parses its body; UTF-8 is set so that
	 * the Chinese messages read back intact.
	 */
	private static Map<?, ?> json(Consumer<Writer> call) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		call.accept(response.getWriter());
		return GsonUtil.toMap(response.getContentAsString());
	}

	// J32
	@Test
	public void m() throws Exception {
		// Numbers come back as doubles after parsing, so 1 is checked as 1.0.
		assertEquals(1.0, json(w -> M.responseJson(w, Collections.singletonMap("n", 1))).get("n"));
		assertEquals("v", json(w -> M.responseJson(w, Rjx.json().set("k", "v"))).get("k"));
		assertEquals(201.0, json(w -> M.responseJson(w, 201)).get("statusCode"));
		// The Object cast selects the overload that puts the text in body rather than message.
		assertEquals("b", json(w -> M.responseJson(w, 202, (Object) "b")).get("body"));
		assertEquals("m", json(w -> M.responseJson(w, 203, "m")).get("message"));
		assertEquals("b", json(w -> M.responseJson(w, 204, "m", "b")).get("body"));
		assertEquals("OK", json(w -> M.responseOk(w)).get("message"));
		assertEquals(200.0, json(w -> M.responseOk(w, (Object) 5)).get("statusCode"));
		assertEquals("fine", json(w -> M.responseOk(w, "fine")).get("message"));
		assertEquals(5.0, json(w -> M.responseOk(w, "fine", 5)).get("body"));
		// responseNotFound reports statusCode 400, not 404.
		assertEquals(400.0, json(w -> M.responseNotFound(w)).get("statusCode"));
		assertEquals("gone", json(w -> M.responseNotFound(w, "gone")).get("message"));
		assertEquals(300.0, json(w -> M.responseTimeout(w)).get("statusCode"));
		assertEquals("slow", json(w -> M.responseTimeout(w, "slow")).get("message"));
		assertEquals(500.0, json(w -> M.responseErr(w)).get("statusCode"));
		assertEquals("bad", json(w -> M.responseErr(w, "bad")).get("message"));
		// forwardUrl comes back as an empty string, not absent.
		Map<?, ?> dwz = json(w -> M.dwzOk(w, "tab", "closeCurrent"));
		assertEquals("tab", dwz.get("navTabId"));
		assertEquals("closeCurrent", dwz.get("callbackType"));
		assertEquals("", dwz.get("forwardUrl"));
		assertEquals("操作成功", json(w -> M.dwzOk(w, "tab")).get("message"));
		assertEquals(200.0, json(w -> M.dwzOk(w)).get("statusCode"));
		assertEquals(500.0, json(w -> M.dwzErr(w)).get("statusCode"));
		assertEquals("no", json(w -> M.dwzErr(w, "no")).get("message"));
		assertEquals(300.0, json(w -> M.dwzTimeout(w)).get("statusCode"));
		assertEquals("资源不存在", json(w -> M.dwzNotFound(w)).get("message"));
		// The last argument is returned under datas, with its 1 read back as 1.0.
		assertEquals(Collections.singletonMap("x", 1.0), json(w -> M.dwzJson(w, 200, "m", "t", "r", "c", "f", Collections.<String, Object>singletonMap("x", 1))).get("datas"));

		// The space in the file name checks that Content-Disposition carries the name unencoded.
		File file = FileUtil.bytesToFile("content".getBytes(), new File(tmp.getRoot(), "a b.txt"));
		MockHttpServletResponse down = mvc.perform(get("/down").param("path", file.getPath())).andReturn().getResponse();
		assertEquals("content", down.getContentAsString());
		assertEquals("attachment;filename=a b.txt", down.getHeader("Content-Disposition"));
		// Content-Length 7 is the byte count of content.
		assertEquals("7", down.getHeader("Content-Length"));
		assertEquals("text/plain", down.getContentType());
		try {
			// A missing file throws a RuntimeException.
			M.down(new MockHttpServletResponse(), new File(tmp.getRoot(), "missing"), "text/plain");
			fail();
		} catch (RuntimeException e) {
		}

		// The first address of an X-Forwarded-For list wins.
		assertEquals("10.0.0.7", mvc.perform(get("/ip").header("X-Forwarded-For", "10.0.0.7, 10.0.0.8")).andReturn().getResponse().getContentAsString());
		// An unknown forwarded value is passed over in favour of X-Real-IP.
		assertEquals("10.0.0.9", mvc.perform(get("/ip").header("X-Forwarded-For", "unknown").header("X-Real-IP", "10.0.0.9")).andReturn().getResponse().getContentAsString());
		// With no headers, the request's own address is used, which MockMvc sets to 127.0.0.1.
		assertEquals("127.0.0.1", mvc.perform(get("/ip")).andReturn().getResponse().getContentAsString());
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setRemoteAddr("192.0.2.1");
		assertEquals("192.0.2.1", ServletUtil.remoteIp(request));
	}

	// J33
	@Test
	public void arguments() throws Exception {
		// The plain name parameter must not reach the user, since only parameters with the user.
		// prefix are bound.
		Map<?, ?> reply = GsonUtil.toMap(mvc.perform(get("/user").param("user.name", "Bea").param("user.age", "41").param("user.address.city", "Lyon")
				.param("name", "other")).andReturn().getResponse().getContentAsString());
		assertEquals(200.0, reply.get("statusCode"));
		Map<?, ?> user = (Map<?, ?>) reply.get("body");
		assertEquals("Bea", user.get("name"));
		assertEquals(41.0, user.get("age"));
		assertEquals("Lyon", ((Map<?, ?>) user.get("address")).get("city"));
		Map<?, ?> named = GsonUtil.toMap(mvc.perform(get("/named").param("user.name", "Cy")).andReturn().getResponse().getContentAsString());
		assertEquals("Cy", named.get("name"));
	}
}
