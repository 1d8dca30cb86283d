/*
 * Annotated bean named greetingSource, supplying the greeting that WelcomeService prepends.
 */
package galrelia.example;

@ExampleBean(name = "greetingSource")
public class Greetings {

	public String getGreeting() {
		return "Hello";
	}
}
