package com.fenreren.generator;

import dalnovex.ElfReader;
import dalnovex.GeneratorError;
import dalnovex.ReaderContext;

public class DalnoVexGenerator extends com.fenreren.product.Product {
	/**
	 * The context used by the ELF reader.
	 */
	private ReaderContext context;
	
	@Override
	public final void prepare() {
		// A new reader context is made on each call; process depends on this having run first.
		context = new ReaderContext();
	}

	
	@Override
	public final com.fenreren.product.error.ErrorReport createErrorReport()
	{
		return new com.fenreren.product.error.ErrorReport();
	}
	
	@Override
	public final com.fenreren.product.ProductOptions createOptions()
	{
		return new DalnoVexOptions();
	}
	
	
	@Override
	public final void process() {
		final ElfReader reader = new ElfReader(context);
		final com.fenreren.product.error.ErrorReport e = errors;
		final DalnoVexOptions o = (DalnoVexOptions)options;
		
		// The ELF file must be defined and readable, else an error is reported.
		
		final byte[] data;
		
		if (o.elfFileName == null) {
			final GeneratorError info = new GeneratorError();
			// Code 1 is reported when no input name was given; nothing is read.
			info.code = 1;
			e.addCurrentEntry(info);
			data = null;
		}
		else {
			// A null result from readFile means the file could not be read; it is reported as code
			// 2 with the file name.
			final byte[] d = ElfReader.readFile(o.elfFileName);
			if (d == null) {
				final GeneratorError info = new GeneratorError();
				info.code = 2;
				info.args = new String[] { o.elfFileName };
				e.addCurrentEntry(info);
				data = null;
			}
			else {
				data = d;
			}
		}
		if (data == null) return;
		
		// The output file must be defined, then inform that the file is read.
		
		final String e_filePath = o.elfFileName;
		
		final String m_filePath;
		// The output name is checked only after the input has been read, so a missing output stops
		// the run before any parsing.
		if((m_filePath = o.outputFile) == null) {
			GeneratorError info = new GeneratorError();
			info.code = 4;
			e.addCurrentEntry(info);
			return;
		}
		// Errors added from here on are attributed to the input ELF file.
		e.setSource(null,e_filePath);
			 
			
		// Parse the file and collect the map data
			
		reader.parse(e_filePath, data, 0, data.length);
		// Passing this product sends the builder's messages to product logging instead of stderr.
		final ElfMapBuilder querier = new ElfMapBuilder(this);
		querier.visit(reader.elfFile);
		
		// And create the map file
		
		final MapFileWriter writer = new MapFileWriter();
		// Write failures go into the same report, so the task sees them too.
		writer.write(querier, m_filePath, errors);
	
	}

}
