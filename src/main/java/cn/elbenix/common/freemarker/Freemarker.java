package cn.elbenix.common.freemarker;

import cn.elbenix.common.HtmlUtil;
import cn.elbenix.common.exception.FreemarkerUtilException;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.Version;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

/**
 * freemarker帮助类
 */
@SuppressWarnings("deprecation")
public class Freemarker {

	/**
	 * 默认版本
	 */
	public static final String defaultVersion = "2.3.23";

	/**
	 * 默认编码
	 */
	public static final String defaultCharset = "UTF-8";

	/**
	 * 当前环境
	 * 
	 * @param root 模板根路径
	 * @return {@link Freemarker}
	 */
	public static Freemarker current(String root) {
		// Each call builds a new Configuration, so nothing is shared or cached between instances.
		return new Freemarker(Freemarker.defaultVersion, Freemarker.defaultCharset, root);
	}

	private Configuration config;

	private String root;

	/**
	 * @param version 版本
	 * @param charset 编码
	 * @param root 模板根路径
	 */
	private Freemarker(String version, String charset, String root) {
		try {
			Version freemarkerVersion = new Version(version);
			this.root = root;
			// The directory is created first because setDirectoryForTemplateLoading throws
			// IOException for a missing directory; an existing directory is left as is.
			new File(root).mkdirs();
			this.config = new Configuration(freemarkerVersion);
			// The charset is the default encoding for every locale, and the China locale's too.
			this.config.setDefaultEncoding(charset);
			this.config.setEncoding(Locale.CHINA, charset);
			this.config.setDirectoryForTemplateLoading(new File(root));
			this.config.setObjectWrapper(new DefaultObjectWrapper(freemarkerVersion));
		} catch (IOException e) {
			// The constructor reports IO failures unchecked, so current() declares no checked
			// exception.
			throw new FreemarkerUtilException(e);
		}
	}

	/**
	 * 创建HTML输出到输出流
	 * 
	 * @param outstream 输出流
	 * @param name 模板名称
	 * @param model 参数
	 */
	public void createHtml(OutputStream outstream, String name, Map<String, Object> model) {
		// The writer wraps the caller's stream and closing it closes that stream too, so the
		// stream cannot be used after this call.
		PrintWriter writer = new PrintWriter(outstream);
		try {
			String html = this.createHtml(name, model);
			writer.println(html);
		} finally {
			writer.flush();
			writer.close();
		}
	}

	/**
	 * 创建HTML输出到字符串
	 * 
	 * @param name 模板名称
	 * @param model 参数
	 * @return {@link String}
	 */
	public String createHtml(String name, Map<String, Object> model) {
		StringWriter stringWriter = new StringWriter();
		try {
			Template template = this.config.getTemplate(name);
			template.process(model, stringWriter);
			// The rendered output is compressed before return, so callers never get the raw
			// template text.
			return HtmlUtil.compress(stringWriter.getBuffer().toString());
		} catch (Exception e) {
			// Missing templates, template errors and IO errors all surface as
			// FreemarkerUtilException.
			throw new FreemarkerUtilException(e);
		} finally {
			try {
				stringWriter.flush();
				stringWriter.close();
			} catch (IOException e) {
				throw new FreemarkerUtilException(e);
			}
		}
	}

	/**
	 * 获得根路径
	 * 
	 * @return {@link String}
	 */
	public String getRoot() {
		return root;
	}

}
