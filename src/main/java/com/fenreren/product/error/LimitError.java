/*
 * Limit error with two message templates, chosen by code 0 or 1.
 */
package com.fenreren.product.error;

public final class LimitError extends ProductError {
	
	private static String[] messages;
    static {
        (messages = new String[2])[0] = "Internal limits reached (\\0).";
        messages[1] = "Unsupported feature (\\0).";
    }

    /**
     * Negative codes become 0 and the single argument is always "-1", so code 1 prints "[M1] -
     * Unsupported feature (-1)."
     */
    @SuppressWarnings("hiding")
	public final LimitError withErrorCode(int code) {
    	this.code = code < 0 ? 0 : code;
    	this.args = new String[]{"-1"};
		return this;
	}

    @Override
    public final java.lang.String[] getMessageTemplates() {
        return messages;
    }
}
