/*
 * Lets Spring MVC fill controller parameters marked @As: supportsParameter claims only those
 * parameters, and resolveArgument picks a request parameter name and hands the parameter type, the
 * whole request parameter map and that name to Util.converArgs.
 */
package cn.elbenix.common.web;

import cn.elbenix.common.Util;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class ArgumentsResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		return parameter.hasParameterAnnotation(As.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest request, WebDataBinderFactory binderFactory) throws Exception {
		// an empty annotation value falls back to the declared parameter name
		String parameterName = parameter.getParameterAnnotation(As.class).value().trim();
		// The value is trimmed first, so an @As value made only of spaces also falls back to the
		// declared name.
		if (parameterName.length() == 0) {
			parameterName = parameter.getParameterName();
		}

		return Util.converArgs(parameter.getParameterType(), request.getParameterMap(), parameterName);
	}

}
