/*
 * Builds a model from a request and its session, then renders, caches and refreshes pages through
 * FreemarkerTemplate with Redis as the cache. The cache key is the prefix, an @, and the page path
 * with its query. The tests expect the cached HTML to be returned until a flush call renders it
 * and stores it again.
 */
package cn.elbenix.common.freemarker;

import static org.junit.Assert.*;

import cn.elbenix.common.FileUtil;
import cn.elbenix.common.exception.FreemarkerTemplateException;
import cn.elbenix.common.freemarker.bean.ModelLoader;
import cn.elbenix.common.freemarker.bean.ServletModelLoader;

import java.io.File;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

/**
 * ServletModelLoader on a mock request, and FreemarkerTemplate with Spring's FreeMarkerConfigurer
 * and the Redis server that .ci/servers starts (settings redis.host and redis.port).
 */
public class FreemarkerTemplateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Overrides getRequest so the loader works with a given request instead of a live one.
	 */
	private static ServletModelLoader loader(HttpServletRequest request) {
		return new ServletModelLoader() {
			@Override
			protected HttpServletRequest getRequest() {
				return request;
			}
		};
	}

	// J34
	@Test
	public void servletModel() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/app");
		request.setAttribute("shared", "request");
		request.setAttribute("only", 1);
		request.setAttribute("text", "hidden");
		request.getSession().setAttribute("shared", "session");
		request.getSession().setAttribute("user", "Ann");
		Map<String, Object> model = loader(request).execute();
		assertSame(request, model.get("request"));
		assertSame(request.getSession(), model.get("session"));
		assertEquals("/app", model.get("contextPath"));
		// When request and session share a name, the request value wins.
		assertEquals("request", model.get("shared"));
		assertEquals(1, model.get("only"));
		assertEquals("Ann", model.get("user"));
		assertEquals("hidden", model.get("text"));
		// Seven entries: request, session, contextPath, the three request attributes and the
		// session-only user.
		assertEquals(7, model.size());
	}

	// J35
	@Test
	public void templates() throws Exception {
		File page = new File(tmp.getRoot(), "page.ftl");
		FileUtil.stringToFile(page, "<p>  ${name!user}  </p>");
		FreeMarkerConfigurer configurer = new FreeMarkerConfigurer();
		configurer.setTemplateLoaderPath(tmp.getRoot().toURI().toString());
		Properties settings = new Properties();
		// A delay of 0 makes FreeMarker check the file on each use, so the flush calls see the
		// rewritten page.
		settings.setProperty("template_update_delay", "0");
		configurer.setFreemarkerSettings(settings);
		configurer.afterPropertiesSet();
		LettuceConnectionFactory connection = new LettuceConnectionFactory(System.getProperty("redis.host", "127.0.0.1"),
				Integer.getInteger("redis.port", 6379));
		connection.afterPropertiesSet();
		StringRedisTemplate redis = new StringRedisTemplate(connection);
		String key = "test@page.ftl?id=3";
		// Clears a value left by an earlier run, which cacheHtml would otherwise return as stale
		// HTML.
		redis.delete(key);
		FreemarkerTemplate template = new FreemarkerTemplate();
		template.setConfigurer(configurer);
		template.setRedisTemplate(redis);
		template.setPrefix("test");
		template.setLonger(5);
		ModelLoader ann = () -> Collections.singletonMap("name", "Ann");
		try {
			// The query part is not part of the template name, and runs of blanks collapse to one
			// space.
			assertEquals("<p> Ann </p>", template.createHtml("page.ftl?id=3", ann));
			assertEquals("<p> Ann </p>", template.cacheHtml("page.ftl?id=3", ann));
			assertEquals("<p> Ann </p>", redis.opsForValue().get(key));
			long ttl = redis.getExpire(key);
			// With longer set to 5, the expiry is expected to be about 300 seconds; the range
			// allows for elapsed time.
			assertTrue(String.valueOf(ttl), ttl > 240 && ttl <= 300);

			FileUtil.stringToFile(page, "<b>${name}</b>");
			// The template and the model changed, but the cached HTML is still returned.
			assertEquals("<p> Ann </p>", template.cacheHtml("page.ftl?id=3", Collections.singletonMap("name", "Bo")));
			StringWriter cached = new StringWriter();
			template.cache(cached, "page.ftl?id=3", ann);
			assertEquals("<p> Ann </p>", cached.toString());
			// flushHtml renders the new template and overwrites the cached entry.
			assertEquals("<b>Bo</b>", template.flushHtml("page.ftl?id=3", Collections.singletonMap("name", "Bo")));
			assertEquals("<b>Bo</b>", redis.opsForValue().get(key));
			StringWriter flushed = new StringWriter();
			template.flush(flushed, "page.ftl?id=3", ann);
			assertEquals("<b>Ann</b>", flushed.toString());
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setAttribute("name", "Cy");
			StringWriter created = new StringWriter();
			// create renders the page without a query, taking its model from the request loader.
			template.create(created, "page.ftl", loader(request));
			assertEquals("<b>Cy</b>", created.toString());
			try {
				template.createHtml("missing.ftl", ann);
				fail();
			} catch (FreemarkerTemplateException e) {
			}
		} finally {
			// Runs even when an assertion fails, so neither the key nor the connection is left
			// behind.
			redis.delete(key);
			connection.destroy();
		}
	}
}
