package galrelia.example;

/**
 * Registered as "welcomeService"; its greetingSource property is autowired by name.
 */
@ExampleBean(aliases = { "welcomer", "host" })
public class WelcomeService {

	private Greetings greetingSource;

	// The setter name must match the bean name "greetingSource" for autowiring by name.
	public void setGreetingSource(Greetings greetingSource) {
		this.greetingSource = greetingSource;
	}

	public String welcome(String who) {
		return greetingSource.getGreeting() + ", " + who;
	}
}
