package galrelia.example;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The caller's own annotation: example-context.xml maps it to a BasicBeanConfigurer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExampleBean {
	/**
	 * An empty name lets the loader derive the bean name from the class.
	 */
	String name() default "";

	String[] aliases() default {};
}
