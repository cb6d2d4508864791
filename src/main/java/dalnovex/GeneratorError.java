package dalnovex;

public final class GeneratorError extends com.fenreren.product.error.ErrorCatalog {
	public final String[] getMessages() {
		return GeneratorMessages.messages;
	}

	public final String getTitle() {
		return "GENERATOR ERROR";
	}
}
