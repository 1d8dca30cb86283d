package galrelia.example;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads example-context.xml, prints each bean with its aliases and calls the autowired bean. Not
 * annotated, so the scan passes it by.
 */
public class ExampleMain {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"galrelia/example/example-context.xml");
		try {
			for (String name : context.getBeanDefinitionNames()) {
				System.out.println(name + " aliases " + Arrays.toString(context.getAliases(name)));
			}
			// "welcomer" is an alias, so it reaches the welcomeService bean.
			WelcomeService welcomer = context.getBean("welcomer", WelcomeService.class);
			System.out.println(welcomer.welcome("world"));
		} finally {
			// Closing in finally shuts the context down even if the call throws.
			context.close();
		}
	}
}
