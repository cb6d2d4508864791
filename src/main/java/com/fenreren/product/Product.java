/*
 * Base for a command-line product: run drives prepare, option parsing and the subclass's process
 * through parseAndProcess, using options and an error report made by factory methods in the
 * constructor. Collected errors are printed after parsing and again after processing, and any
 * printout makes run exit with status 1. Without -sanityCheck or -istSpecialMode, any throwable
 * becomes a printed limit error and exit status -1.
 */
package com.fenreren.product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class maintains the options and the error report of a product.
 */
public abstract class Product {

    private java.lang.String description;
    protected ProductOptions options;
    protected com.fenreren.product.error.ErrorReport errors;

    public Product() {
        super();
        // Both factory methods run inside this constructor, so a subclass override executes before
        // the subclass's own field initializers.
        this.options = createOptions();
        this.errors = createErrorReport();
        new NodeTree(1);
    }

    public final void run(String[] args) {
        boolean errorWhileCLParsing = false;
        boolean needBackingExit = false;
        int length = args.length;
        // Scans from the last argument down and stops at the first match; only the presence of
        // either flag matters.
        search: while (--length >= 0) {
            if (args[length].equals("-sanityCheck") || args[length].equals("-istSpecialMode")) {
                needBackingExit = true;
                break search;
            }
        }
        // In these modes exceptions are left to propagate with their stack trace instead of being
        // caught below.
        if (needBackingExit) {
            errorWhileCLParsing = parseAndProcess(args);
        } else {
            try {
                 errorWhileCLParsing = parseAndProcess(args);
            } catch (Throwable ex) {
                // withErrorCode(-1) clamps the code to 0 and sets the argument to "-1", so this
                // prints "[M0] - Internal limits reached (-1)."
                com.fenreren.product.error.ProductError err = new com.fenreren.product.error.LimitError().withErrorCode(-1);
                System.out.println(err.buildMessage());
                System.exit(-1);
            }
        }
       	if (errorWhileCLParsing)
            System.exit(1);   
    }

    protected void prepare(){
    }

    protected abstract ProductOptions createOptions();

    protected com.fenreren.product.error.ErrorReport createErrorReport(){
    	return new com.fenreren.product.error.ErrorReport();
    }

    public abstract void process();
    
    /**
     * Returns true when usage or errors were printed, including after a help flag, where parseArgs
     * returns false. printAll empties the report, so the check after process shows only entries
     * added since.
     */
    private boolean parseAndProcess(String args[]) {
        boolean errorWhileCLParsing = false;
        this.prepare();
        try {
        	if (!this.options.parseArgs(args)) {
        		printUsage();
        		return true;
        	}
        } catch (com.fenreren.product.error.ProductError err) {
            this.errors.addEntry(null, null, err);
        }
        if (this.errors != null && this.errors.printAll()) {
            printUsage();
            return true;
        } else {
        	this.process();
	        if (this.errors != null)
	            errorWhileCLParsing = this.errors.printAll();
        }
        return errorWhileCLParsing;
    }
    
    private void printUsage() {
		System.out.print(this.getDescription());
		int year = 2014;
		System.out.println(" - " + "(c) Sample Systems - "+2004 + (year != 2004? "-"+year:""));
		this.options.printHelp(System.out);
	}

	/**
	 * Computed once and cached; reads product.properties next to the runtime class and falls back
	 * to "Unknown product - Unknown version" when the resource or its keys are missing.
	 */
	private java.lang.String getDescription() {
		if (this.description != null)
			return this.description;
		String productName = null;
		String version = null;
		InputStream metaIS = this.getClass().getResourceAsStream("product.properties");
		if (metaIS != null) {
			Properties prop = new Properties();
			try (metaIS) {
				prop.load(metaIS);
			} catch (IOException e) {
				// ignore
			}
			productName = (String) prop.get("product.printable.name");
			version = (String) prop.get("product.version");
		}
		if (productName == null)
			productName = "Unknown product";
		if (version == null)
			version = "Unknown version";
		this.description = productName+" - "+version;
		return this.description;
	}
	
    public final void logInfo(int insideLevel, java.lang.String message) {
		// Prints only when the message level does not exceed verboseLevel; at the default 0, only
		// messages of level 0 or lower appear.
		if (insideLevel > this.getOptions().verboseLevel)
			return;
		System.out.println("INFO: "+message);
    }
    
    public final com.fenreren.product.error.ErrorReport getErrors() {
    	return this.errors;
    }
	public final ProductOptions getOptions() {
		return this.options;
	}
}
