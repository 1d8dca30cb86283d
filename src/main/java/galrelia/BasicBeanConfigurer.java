/*
 * Registers each annotated class as a root bean definition autowired by name, under the name
 * ConfigurerHelper derives, and returns that name.
 */
package galrelia;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

/**
 * 只有在处理很基本的任务，但又不想拆散代码或硬编码时，可以使用这个类
 */
public class BasicBeanConfigurer implements IBeanConfigurer {

	@Override
	public String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz) {
		String name = ConfigurerHelper.getName(annotation, clazz);
		RootBeanDefinition def = createBeanDefinition(clazz, annotation);
		registry.registerBeanDefinition(name, def);
		return name;
	}

	/**
	 * 在子类中可以重载这个方法，来添加定制化的属性：Bean范围 抽象属性 延迟实例化 自动装配的类
	 * 依赖检测
	 */
	protected RootBeanDefinition createBeanDefinition(Class<?> clazz, Annotation annotation) {
		// Subclasses override this to set scope, laziness or similar attributes, while register
		// still picks the name and performs the registration.
		return new RootBeanDefinition(clazz, RootBeanDefinition.AUTOWIRE_BY_NAME);
	}

}
