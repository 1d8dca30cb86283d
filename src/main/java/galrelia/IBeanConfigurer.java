/*
 * Contract for turning one annotated class into a registered bean definition and returning its
 * bean name.
 */
package galrelia;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public interface IBeanConfigurer {
	/*
	 * 负责将Bean定义注册到常规的registry中，这个方法将返回初始创建的
	 * Bean的名字
	 */
	String register(BeanDefinitionRegistry registry,
			Annotation annotation,
			Class<?> clazz);
}
