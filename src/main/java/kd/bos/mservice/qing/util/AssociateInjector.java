/*
 * A method-annotation injector whose inject body is empty, so the service, method, annotation and
 * params passed in are left as they were.
 */
package kd.bos.mservice.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AssociateInjector implements MethodInvokeUtil.IMethodAnnotationInjector {

	public void inject(QingContext qingContext, Object service, Method method, Annotation annotation, Object[] params) {
	}
}
