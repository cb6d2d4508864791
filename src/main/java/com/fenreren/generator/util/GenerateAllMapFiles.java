package com.fenreren.generator.util;

import com.fenreren.generator.DalnoVexFileGeneratorTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Generates a map file for each file found under the test resources.
 */
public class GenerateAllMapFiles {

	public static void main(String[] args) {
		File userDir = new File(System.getProperty("user.dir"));
		
		// get resources
		File inputFilesDir = new File(userDir, "src/test/resources");
		
		// initialize output
		File outputMapFileDir = new File(userDir, "outputmapfiles~");
		// delete() only removes an empty directory, so output files from an earlier run stay in
		// place and mkdirs() then keeps the existing directory.
		outputMapFileDir.delete();
		outputMapFileDir.mkdirs();
		
		// get all input files
		ArrayList<File> filesToKeep = new ArrayList<File>();
		collectFiles(filesToKeep, inputFilesDir);
		File[] inputFiles = filesToKeep.toArray(new File[filesToKeep.size()]);

		// call the Elf to Map generator task
		for (File f : inputFiles) {
			DalnoVexFileGeneratorTask dalnoVexFileTask = new DalnoVexFileGeneratorTask();
			dalnoVexFileTask.setInputFile(f.getAbsolutePath());
			// Outputs are named by the input's file name alone, so equally named inputs in
			// different subdirectories write the same map file and the last one processed wins.
			File outputMapFile = new File(outputMapFileDir, f.getName() + ".map");
			dalnoVexFileTask.setOutputFile(outputMapFile.getAbsolutePath());
			dalnoVexFileTask.execute();
		}
	}
	
	/**
	 * Walks the tree depth-first and collects only non-directory entries.
	 */
	private static void collectFiles(ArrayList<File> filesToKeep, File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				collectFiles(filesToKeep, f);
			}
		} else {
			filesToKeep.add(file);
			return;
		}
	}


}
