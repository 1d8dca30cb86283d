/*
 * Scans the class files matched by a resource pattern and turns each path under the package prefix
 * into a class name. It then registers every class that carries an annotation type present in the
 * configurer map. The configurer chosen by that annotation registers the definition and returns
 * the bean name, which is then used for aliases. The loader, pattern, prefix and map must all be
 * set before postProcessBeanFactory runs.
 */
package galrelia;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;

public class AnnotatedBeanLoader implements ResourceLoaderAware,
		BeanFactoryPostProcessor {

	/**
	 * Cast from the injected loader, so the context's loader must support pattern lookups such as
	 * wildcard paths.
	 */
	private ResourcePatternResolver resourceLoader;
	/* 将注解对象和对注解对象定义进行注册的实现绑定在一起 */
	private Map<Class<?>, IBeanConfigurer> beanConfigurers = new HashMap<Class<?>, IBeanConfigurer>();
	/* 使用一个资源路径模式来定位需要分析的类文件 */
	private String locationPattern;
	/*
	 * 包名前缀，用于在资源路径中定位类名的起始位置
	 */
	private String packagePrefix;

	public AnnotatedBeanLoader() {
		super();
	}

	// 直接抓取所需要的资源，不使用很复杂的执行模型
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)
			throws BeansException {
		Resource[] resources = getResources();
		// Dots become slashes so the prefix can be found inside a file URL path; "com.acme"
		// becomes "com/acme".
		String pathPrefix = packagePrefix.replace('.', '/');

		for (int i = 0; i < resources.length; i++) {
			Resource resource = resources[i];
			String resourceName = findResourceName(resource, pathPrefix);
			if (resourceName != null) {
				// "com/acme/Foo$Bar" becomes "com.acme.Foo$Bar", the binary name Class.forName
				// expects for a nested class.
				String className = resourceName.replace('/', '.').trim();
				registerIfAnnotated(beanFactory, className);
			}
		}
	}

	private Resource[] getResources() {
		try {
			return resourceLoader.getResources(locationPattern);
		} catch (IOException e) {
			// An unreadable pattern aborts startup rather than silently registering nothing.
			throw new FatalBeanException("Cannot load resources from '"
					+ locationPattern + "'", e);
		}
	}

	// 找到必需的资源， 然后再确定它的类名
	private String findResourceName(Resource resource, String pathPrefix) {
		try {
			String path = resource.getURL().getPath();
			// lastIndexOf picks the last match, so in "/app/com/acme/lib/com/acme/Foo.class" the
			// class name starts at the second "com/acme".
			int index = path.lastIndexOf(pathPrefix);
			if (index != -1 && resource.getURL().getPath().endsWith(".class")) {
				String resourceName = path.substring(index);
				// Strips the six characters of ".class", so "com/acme/Foo.class" gives
				// "com/acme/Foo"; paths lacking the prefix or the suffix yield null and are
				// skipped.
				return resourceName.substring(0, resourceName.length() - 6);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	// 找到必需的Bean类，并且检查其中是否有注解
	private void registerIfAnnotated(ConfigurableListableBeanFactory beanFactory,
			String className) {
		if (isClass(className)) {
			Class<?> clazz = loadClass(className);
			Annotation annotation = findAnnotation(clazz);
			if (annotation != null) {
				// Never null here, because findAnnotation only returns annotations whose type is a
				// key of the map.
				IBeanConfigurer configurer = beanConfigurers.get(annotation.annotationType());
				// The factory must also be a BeanDefinitionRegistry, or this cast throws
				// ClassCastException.
				String name = configurer.register((BeanDefinitionRegistry)beanFactory, annotation, clazz);
				registerAliases(beanFactory, name, annotation);
			}
		}
	}

	// 注册任意在Bean定义上指定的别名
	private void registerAliases(ConfigurableListableBeanFactory beanFactory,
			String name,
			Annotation annotation) {
		try {
			// Any exception, including an annotation type with no aliases member, is swallowed,
			// and the bean stays registered without aliases.
			Method aliases = annotation.getClass().getDeclaredMethod("aliases");
			String[] aliasNames = (String[])aliases.invoke(annotation);
			for (String alias : aliasNames) {
				beanFactory.registerAlias(name, alias);
			}
		} catch (Exception e) {
		}
	}

	// 跳过无法加载的类名
	private boolean isClass(String className) {
		try {
			// Loads and initializes the class; loadClass repeats the lookup for names that pass
			// here.
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private Annotation findAnnotation(Class<?> clazz) {
		// The first mapped annotation in getAnnotations order wins; other mapped annotations on
		// the same class are ignored.
		for (Annotation annotation : clazz.getAnnotations()) {
			if (beanConfigurers.containsKey(annotation.annotationType())) {
				return annotation;
			}
		}
		return null;
	}

	// 添加一个资源寻找机制，以便寻找Class文件
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = (ResourcePatternResolver)resourceLoader;
	}

	public void setLocationPattern(String locationPattern) {
		this.locationPattern = locationPattern;
	}

	public void setPackagePrefix(String packagePrefix) {
		this.packagePrefix = packagePrefix;
	}

	// 将注解类型映射到对应的BeanConfigurer
	public void setBeanConfigurers(Map<Class<?>, IBeanConfigurer> beanConfigurers) {
		this.beanConfigurers = beanConfigurers;
	}

	public void setNamedBeanConfigurers(Map<String, IBeanConfigurer> beanConfigurers) throws ClassNotFoundException {
		Map<Class<?>, IBeanConfigurer> configurers = new HashMap<Class<?>, IBeanConfigurer>();
		// Keys are fully qualified annotation class names; an unknown name throws
		// ClassNotFoundException before any map is set, and the result replaces the earlier map
		// wholesale.
		for (Map.Entry<String, IBeanConfigurer> entry : beanConfigurers.entrySet()) {
			configurers.put(Class.forName(entry.getKey()),
					entry.getValue());
		}
		setBeanConfigurers(configurers);
	}

}
