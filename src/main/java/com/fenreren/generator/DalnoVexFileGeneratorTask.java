/*
 * Ant task wrapper around the generator. The constructor calls prepare and keeps the generator's
 * options object, the setters fill that object from build attributes, and execute runs processing
 * and then fails the build if any errors were recorded.
 */
package com.fenreren.generator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DalnoVexFileGeneratorTask extends Task {
	private final DalnoVexGenerator dalnoVexGenerator;
	
	DalnoVexOptions options;

	public DalnoVexFileGeneratorTask() {
		this.dalnoVexGenerator = new DalnoVexGenerator();
		dalnoVexGenerator.prepare();
		options = (DalnoVexOptions) this.dalnoVexGenerator.getOptions();
	}
	
	/**
	 * Sets input file.
	 * 
	 * @param inputfile
	 */
	public void setInputFile(final String inputfile) {
		options.elfFileName = inputfile;
	}

	/**
	 * Sets output file.
	 * 
	 * @param outputfile
	 */
	public void setOutputFile(final String outputfile) {
		options.outputFile = outputfile;
	}

	
	public void setVerboseLevel(final int level) {
		options.verboseLevel = level;
	}

	public void execute() {
		this.dalnoVexGenerator.process();
		final com.fenreren.product.error.ErrorReport log = this.dalnoVexGenerator.getErrors();
		final boolean buildFailure = log.hasErrors();
		// All messages are printed before the BuildException is thrown, so the build log shows why
		// the build failed.
		log.printAll();
		if (buildFailure)
			throw new BuildException("Ends with errors");
	}

}
