/*
 * Renders templates from Spring's FreeMarker configuration into compressed HTML and caches the
 * pages in Redis under the key "prefix@name". createHtml always renders, cacheHtml renders only
 * when the cached value is blank, and flushHtml re-renders and overwrites the cached value. The
 * Writer variants run the ModelLoader and write the resulting string. The configurer,
 * redisTemplate and longer fields must be set before the caching paths run.
 */
package cn.elbenix.common.freemarker;

import cn.elbenix.common.HtmlUtil;
import cn.elbenix.common.StringUtil;
import cn.elbenix.common.Util;
import cn.elbenix.common.bean.V;
import cn.elbenix.common.exception.FreemarkerTemplateException;
import cn.elbenix.common.freemarker.bean.ModelLoader;

import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

/**
 * @Desc freemarker([?]前面的网址查找模板)
 */
public class FreemarkerTemplate {

	/**
	 * Lifetime in minutes given to entries that cacheHtml creates; a null value fails on unboxing
	 * the first time a cache miss occurs.
	 */
	private Integer longer;

	private String prefix;

	private FreeMarkerConfigurer configurer;

	private RedisTemplate<String, String> redisTemplate;

	/**
	 * The loader runs before the cache is read, so the model is built even when the cached page is
	 * used.
	 */
	public void cache(Writer writer, String name, ModelLoader loader) {
		try {
			writer.write(this.cacheHtml(name, loader.execute()));
		} catch (IOException e) {
			throw new FreemarkerTemplateException(e.getMessage(), e);
		}
	}

	public void create(Writer writer, String name, ModelLoader loader) {
		try {
			writer.write(this.createHtml(name, loader.execute()));
		} catch (IOException e) {
			throw new FreemarkerTemplateException(e.getMessage(), e);
		}
	}

	public void flush(Writer writer, String name, ModelLoader loader) {
		try {
			writer.write(this.flushHtml(name, loader.execute()));
		} catch (IOException e) {
			throw new FreemarkerTemplateException(e.getMessage(), e);
		}
	}

	public String createHtml(String name, ModelLoader loader) {
		return this.createHtml(name, loader.execute());
	}

	public String cacheHtml(String name, ModelLoader loader) {
		return this.cacheHtml(name, loader.execute());
	}

	public String flushHtml(String name, Map<String, Object> model) {
		String cacheKey = Util.objTo(this.prefix, String.class, "") + "@" + name;
		String html = this.createHtml(name, model);
		// Always renders and overwrites the cached value; the entry keeps the time to live it had,
		// which the plain set would drop.
		Long ttl = this.redisTemplate.getExpire(cacheKey, TimeUnit.SECONDS);
		this.redisTemplate.opsForValue().set(cacheKey, html);
		if (ttl != null && ttl > 0) {
			this.redisTemplate.expire(cacheKey, ttl, TimeUnit.SECONDS);
		}
		return html;
	}

	public String cacheHtml(String name, Map<String, Object> model) {
		String cacheKey = Util.objTo(this.prefix, String.class, "") + "@" + name;
		String html = this.redisTemplate.opsForValue().get(cacheKey);
		// A cached empty or blank string counts as a miss, so it is rendered and stored again.
		if (StringUtil.isBlank(html)) {
			html = this.createHtml(name, model);
			this.redisTemplate.opsForValue().set(cacheKey, html);
			// Set comes before expire because the plain set leaves the key without a lifetime.
			this.redisTemplate.expire(cacheKey, this.longer.intValue(), TimeUnit.MINUTES);
		}
		return html;
	}

	public String createHtml(String name, Map<String, Object> model) {
		StringWriter stringWriter = new StringWriter();
		try {
			// The text after the first "?" is dropped for template lookup, so "item.ftl?id=7"
			// loads "item.ftl".
			Template template = this.configurer.getConfiguration().getTemplate(name.split("\\?", 2)[0]);
			template.process(model, stringWriter);
			String stringHtml = HtmlUtil.compress(stringWriter.getBuffer().toString());
			// Logs each rendered page in full at info level, including pages rendered for cache
			// misses and flushes.
			V.logger.info(stringHtml);
			return stringHtml;
		} catch (Exception e) {
			throw new FreemarkerTemplateException(e.getMessage(), e);
		} finally {
			try {
				stringWriter.flush();
				stringWriter.close();
			} catch (IOException e) {
				throw new FreemarkerTemplateException(e.getMessage(), e);
			}
		}
	}

	public RedisTemplate<String, String> getRedisTemplate() {
		return redisTemplate;
	}

	public void setRedisTemplate(RedisTemplate<String, String> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public FreeMarkerConfigurer getConfigurer() {
		return configurer;
	}

	public void setConfigurer(FreeMarkerConfigurer configurer) {
		this.configurer = configurer;
	}

	public Integer getLonger() {
		return longer;
	}

	public void setLonger(Integer longer) {
		this.longer = longer;
	}

}
