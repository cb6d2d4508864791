/*
 * Unchecked exception holding a message code and arguments; buildMessage picks the subclass
 * template at that code and fills its placeholders from args, prefixing "[M<code>] - ".
 */
package com.fenreren.product.error;

public abstract class ProductError
extends
RuntimeException {
	
	public int code;
	public String[] args;

    public final String buildMessage() {
        return expandTemplate(this.code, this.args, getMessageTemplates());
    }
    
    public abstract String[] getMessageTemplates();
    
    /**
     * printEntry in ErrorReport prints this label before the message; subclasses may override it.
     */
    public String getKindLabel() {
        return "ERROR";
    }
    
    private static String expandTemplate(int code, String[] args, String[] templateMessages) {
        char[] errorMessageChArray;
        try {
            // A code outside the templates yields "--error--" instead of throwing.
            errorMessageChArray = templateMessages[code].toCharArray();
        } catch (ArrayIndexOutOfBoundsException ex) {
            return "--error--";
        }
        int i = 0;
        for (int length = errorMessageChArray.length; i < length;) {
            // A backslash and the digit after it are replaced by args at that digit; a non-digit
            // or a missing argument gives "??".
            if (errorMessageChArray[i] == '\\') {
                int errN;
                try {
                    errN = Integer.parseInt(new String(new char[] {
                                            errorMessageChArray[i + 1]}));
                } catch (NumberFormatException ex) {
                    errN = 999999;
                }
                char[] argument;
                try {
                    argument = args[errN].toCharArray();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    argument = new char[] {'?', '?'};
                }
                int n2 = argument.length;
                char[] array;
                // The new array drops the two placeholder characters and adds the argument, and i
                // skips past the inserted text, so "(" plus backslash-0 plus ")" with args {"-1"}
                // becomes "(-1)" without rescanning it.
                System.arraycopy(errorMessageChArray, 0,
                                 array = new char[length - 2 + n2], 0, i);
                System.arraycopy(argument, 0, array, i, n2);
                System.arraycopy(errorMessageChArray, i + 2, array, i + n2,
                                 array.length - i - n2);
                i += n2;
                length = length - 2 + n2;
                errorMessageChArray = array;
            } else
                ++i;
        }
        return "[M" + code + "] - " + String.valueOf(errorMessageChArray);
    }
    
}
