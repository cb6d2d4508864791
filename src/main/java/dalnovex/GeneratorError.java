/*
 * Supplies the generator's message table and kind label to the shared product error type.
 */
package dalnovex;

public final class GeneratorError extends com.fenreren.product.error.ProductError {
	public final String[] getMessageTemplates() {
		return GeneratorMessages.messages;
	}

	public final String getKindLabel() {
		return "GENERATOR ERROR";
	}
}
