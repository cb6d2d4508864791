/*
 * Parses command-line arguments left to right into verboseLevel and sanityCheck, handing
 * unrecognized options to the consumesPair and onUnknownOption hooks that subclasses override.
 */
package com.fenreren.product;

import java.io.PrintStream;

/**
 * class that handles the product options
 */
public abstract class ProductOptions {

	public boolean sanityCheck;
	public int verboseLevel;

	/**
	 * Returns false at the first -h or -help, leaving later arguments unread but earlier ones
	 * already applied; otherwise returns true.
	 */
	public final boolean parseArgs(String[] args) {
		int i = 0;
		int length = args.length;
		while (i < length){
			String printableName = args[i++];
			if (isHelpFlag(printableName)) {
				return false;
			}
			/* -verbose option */
			boolean processed = false;
			// The level is the number of e letters, from -verbose as 1 to -verboseeeeeeeee as 9; a
			// later flag overrides an earlier one.
			if (printableName.equals("-verbose")) {
				processed = true;
				this.verboseLevel = 1;
			} else if (printableName.equals("-verbosee")) {
				processed = true;
				this.verboseLevel = 2;
			} else if (printableName.equals("-verboseee")) {
				processed = true;
				this.verboseLevel = 3;
			} else if (printableName.equals("-verboseeee")) {
				processed = true;
				this.verboseLevel = 4;
			} else if (printableName.equals("-verboseeeee")) {
				processed = true;
				this.verboseLevel = 5;
			} else if (printableName.equals("-verboseeeeee")) {
				processed = true;
				this.verboseLevel = 6;
			} else if (printableName.equals("-verboseeeeeee")) {
				processed = true;
				this.verboseLevel = 7;
			} else if (printableName.equals("-verboseeeeeeee")) {
				processed = true;
				this.verboseLevel = 8;
			} else if (printableName.equals("-verboseeeeeeeee")) {
				processed = true;
				this.verboseLevel = 9;
			} else if (printableName.equals("-sanityCheck")) {
				processed = true;
				this.sanityCheck = true;
			} else
				if (isHelpFlag(printableName)) {
					printHelp(System.out);
					processed = true;
				}
		  if (!processed) {
			// An unrecognized option with a following argument takes it as its value when
			// consumesPair agrees, skipping it; otherwise onUnknownOption runs and the next
			// argument is parsed as an option itself.
			boolean couldConsumeNextArg = i < length;
			if (couldConsumeNextArg && consumesPair(printableName, args[i]))
			  i++;
			else
			  onUnknownOption();
		  }
		}
		return true;
	}
	
	/**
	 * Returns whether an option is consumed.
	 */
	public boolean consumesPair(String selectedOption, String nextArg) {
		// By default nothing is consumed, so every unrecognized option reaches onUnknownOption,
		// which by default does nothing.
		return false;
	}

	public void onUnknownOption() {
	}

	public void printHelp(PrintStream outputStream) {
		String helpStr = "" +
			"-verbose[e....e]\n"+
			"\textra messages are printed out to the console (add extra e to get more messages)\n";
		outputStream.print(helpStr);
	}
	
    private static boolean isHelpFlag(String arg) {
        return (arg.equals("-h") || arg.equals("-help"));
    }
}
