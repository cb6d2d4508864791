/*
 * Command-line options for the generator. consumesPair stores the values of -elfFileName and
 * -output, and an unknown option prints a one-line usage text to standard output.
 */
package com.fenreren.generator;

import java.io.PrintStream;

public final class DalnoVexOptions extends com.fenreren.product.ProductOptions {

    public String elfFileName;
    
    public String outputFile;
    
    @Override
    public final boolean consumesPair(final String tag, final String value) {
    	if      (tag.equals("-elfFileName")) { 
    		elfFileName = value;
    	}
    	else if (tag.equals("-output"))   {
                outputFile = value; 
        }
    	else {
    		// Any other tag returns false. Only the two known tags store their value and return
    		// true.
    		return false;
    	}
    	return true;
    }

	@Override
	public final void onUnknownOption() {
		printHelp(System.out);
	}

	@Override
	public final void printHelp(final PrintStream s) {
		s.println (
				DalnoVexGenerator.class.getName()+
				" "+
				"-elfFileName"+
				"  "+
				"elffilename "+
				"-output"+
				" "+
				"outputfilename"
			);
	}

	

}
