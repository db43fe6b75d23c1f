/*
 * Builds a template model map from a servlet request that a subclass supplies. execute first puts
 * the request, its session and its context path under fixed keys. It then copies each request
 * attribute, and after that each session attribute, whose name is not already in the model.
 * Because request attributes are copied first, a request attribute wins over a session attribute
 * of the same name.
 */
package cn.elbenix.common.freemarker.bean;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class ServletModelLoader implements ModelLoader{

	/**
	 * A subclass can override this to start from a prefilled map. Its entries then take precedence
	 * over same-named attributes, but not over the three fixed keys, which are put
	 * unconditionally.
	 */
	protected Map<String,Object> getModel(){
		Map<String,Object> model = new HashMap<String,Object>();
		return model;
	}
	
	protected abstract HttpServletRequest getRequest();

	@Override
	public Map<String, Object> execute() {
		Map<String,Object> model = getModel();
		HttpServletRequest request = getRequest();
		HttpSession session = request.getSession();
		if(request != null){
			model.put("request", request);
			model.put("session", request.getSession());
			model.put("contextPath", request.getContextPath());
		}
		Enumeration<String> requestAttrNames = request.getAttributeNames();
		while(requestAttrNames.hasMoreElements()){
			String attrKey = requestAttrNames.nextElement();
			// Only the three exact keys request, session and contextPath are skipped.
			if(!model.containsKey(attrKey) && !Arrays.asList("request,session,contextPath".split(",")).contains(attrKey)){
				Object attrObj = request.getAttribute(attrKey);
				model.put(attrKey, attrObj);
			}
		}
		Enumeration<String> sessionAttrNames = session.getAttributeNames();
		while(sessionAttrNames.hasMoreElements()){
			String attrKey = sessionAttrNames.nextElement();
			if(!model.containsKey(attrKey) && !Arrays.asList("request,session,contextPath".split(",")).contains(attrKey)){
				Object attrObj = session.getAttribute(attrKey);
				model.put(attrKey, attrObj);
			}
		}
		return model;
	}
}
