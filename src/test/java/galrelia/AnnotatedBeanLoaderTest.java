/*
 * Tests that AnnotatedBeanLoader turns classes carrying mapped annotations into bean definitions.
 * It is exercised through a Spring XML context, through direct calls on a fresh factory, and
 * through a jar on its own class loader, and it is checked on failing resources and on an unknown
 * annotation name. Most tests go through the load helper, whose pattern scans only this test's
 * class files, so the nested fixture classes are the beans they expect.
 */
package galrelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.StreamUtils;

import galrelia.example.ExampleBean;
import galrelia.example.Greetings;
import galrelia.example.WelcomeService;

public class AnnotatedBeanLoaderTest {

	/**
	 * Second mapped annotation, with no attributes, so Marked is expected under a name taken from
	 * its class.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Marker {
	}

	@ExampleBean(name = "named", aliases = "alsoNamed")
	static class Named {
	}

	/**
	 * With no name given, the expected bean name comes from the class:
	 * galrelia.AnnotatedBeanLoaderTest$Unnamed becomes annotatedBeanLoaderTest.Unnamed.
	 */
	@ExampleBean
	static class Unnamed {
	}

	@Marker
	static class Marked {
	}

	/**
	 * Deprecated has no configurer in the helper's map, so this class must not appear among the
	 * bean names.
	 */
	@Deprecated
	static class NoConfigurer {
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exampleContextRegistersAnnotatedClassesWithAliasesAndAutowiring() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"galrelia/example/example-context.xml");
		try {
			// Only the loader itself and the two annotated example classes are expected;
			// ExampleMain is matched by no annotation and yields no bean.
			assertEquals(new HashSet<String>(Arrays.asList("annotatedBeanLoader", "greetingSource", "welcomeService")),
					new HashSet<String>(Arrays.asList(context.getBeanDefinitionNames())));
			assertEquals(new HashSet<String>(Arrays.asList("welcomer", "host")),
					new HashSet<String>(Arrays.asList(context.getAliases("welcomeService"))));
			assertTrue(context.getBean("greetingSource") instanceof Greetings);
			// "Hello, world" shows that greetingSource was filled with the Greetings bean, since
			// welcome joins the greeting, a comma and a space, and its argument.
			assertEquals("Hello, world", context.getBean("host", WelcomeService.class).welcome("world"));
		} finally {
			context.close();
		}
	}

	@Test
	public void configurersGivenByClassNameBeansFromAnnotationOrClass() {
		DefaultListableBeanFactory factory = load(new PathMatchingResourcePatternResolver());
		// Named takes its annotation's name, while the other two take names from their classes.
		assertEquals(new HashSet<String>(Arrays.asList("named", "annotatedBeanLoaderTest.Unnamed",
				"annotatedBeanLoaderTest.Marked")),
				new HashSet<String>(Arrays.asList(factory.getBeanDefinitionNames())));
		assertArrayEquals(new String[] { "alsoNamed" }, factory.getAliases("named"));
		assertEquals(0, factory.getAliases("annotatedBeanLoaderTest.Marked").length);
		assertTrue(factory.getBean("annotatedBeanLoaderTest.Marked") instanceof Marked);
	}

	@Test
	public void classesInAJarUnderAFolderNamedAfterThePrefixKeepTheirNames() throws Exception {
		// Placing the jar in a folder named like the package prefix puts "galrelia" into the jar's
		// own path as well.
		File jar = new File(folder.newFolder("galrelia"), "fixtures.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("galrelia/"));
		String entry = "galrelia/AnnotatedBeanLoaderTest$Named.class";
		out.putNextEntry(new JarEntry(entry));
		// Copies the compiled bytes of Named from the test classpath into the jar.
		InputStream in = getClass().getClassLoader().getResourceAsStream(entry);
		StreamUtils.copy(in, out);
		in.close();
		out.close();
		// With a null parent, only the jar and bootstrap classes supply resources, so the scan
		// finds Named alone.
		URLClassLoader jarOnly = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		DefaultListableBeanFactory factory = load(new PathMatchingResourcePatternResolver(jarOnly));
		assertArrayEquals(new String[] { "named" }, factory.getBeanDefinitionNames());
		// The registered type must be the test's own Named class, not a copy defined by the
		// jar-only loader.
		assertSame(Named.class, factory.getType("named"));
		jarOnly.close();
	}

	@Test
	public void resourceFailureAbortsNamingThePattern() {
		try {
			// Every resource lookup fails, so the scan cannot read a single class.
			load(new PathMatchingResourcePatternResolver() {
				@Override
				public Resource[] getResources(String locationPattern) throws IOException {
					throw new IOException("unreadable");
				}
			});
			fail();
		} catch (FatalBeanException e) {
			// The message must name the pattern that failed.
			assertTrue(e.getMessage().contains("classpath*:galrelia/AnnotatedBeanLoaderTest*.class"));
		}
	}

	@Test(expected = ClassNotFoundException.class)
	public void unknownAnnotationClassNameFails() throws ClassNotFoundException {
		// The annotation name is resolved when it is set, so the setter itself throws.
		new AnnotatedBeanLoader().setNamedBeanConfigurers(
				Collections.<String, IBeanConfigurer>singletonMap("galrelia.NoSuchAnnotation", new BasicBeanConfigurer()));
	}

	private DefaultListableBeanFactory load(ResourcePatternResolver resolver) {
		Map<Class<?>, IBeanConfigurer> configurers = new HashMap<Class<?>, IBeanConfigurer>();
		configurers.put(ExampleBean.class, new BasicBeanConfigurer());
		configurers.put(Marker.class, new BasicBeanConfigurer());
		AnnotatedBeanLoader loader = new AnnotatedBeanLoader();
		loader.setBeanConfigurers(configurers);
		loader.setResourceLoader(resolver);
		// The trailing star also matches nested classes, whose files are named
		// AnnotatedBeanLoaderTest$Name.class.
		loader.setLocationPattern("classpath*:galrelia/AnnotatedBeanLoaderTest*.class");
		loader.setPackagePrefix("galrelia");
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		loader.postProcessBeanFactory(factory);
		return factory;
	}
}
