/*
 * Command-line entry point that passes its arguments to one generator built when the class loads.
 */
package com.fenreren.generator;

public class DalnoVexFileGeneratorBatch {
    private static DalnoVexGenerator generator;
    
	static {
		generator = new DalnoVexGenerator();
	}
	
	public static void main(String[] args) {
		generator.run(args);
	}
	
}
