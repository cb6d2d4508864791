package com.fenreren.generator;

import dalnovex.ElfReader;
import dalnovex.Message;
import dalnovex.ReaderContext;

public class DalnoVexGenerator extends com.fenreren.product.Tool {
	/**
	 * The context used by the ELF reader.
	 */
	private ReaderContext context;
	
	@Override
	public final void initialize() {
		context = new ReaderContext();
	}

	
	@Override
	public final com.fenreren.product.error.MessageLog createMessageLog()
	{
		return new com.fenreren.product.error.MessageLog();
	}
	
	@Override
	public final com.fenreren.product.Options createOptions()
	{
		return new DalnoVexOptions();
	}
	
	
	@Override
	public final void run() {
		final ElfReader reader = new ElfReader(context);
		final com.fenreren.product.error.MessageLog e = messageLog;
		final DalnoVexOptions o = (DalnoVexOptions)options;
		
		// The ELF file must be defined and readable, else an error is reported.
		
		final byte[] data;
		
		if (o.elfFileName == null) {
			final Message info = new Message();
			info.code = 1;
			e.report(info);
			data = null;
		}
		else {
			final byte[] d = ElfReader.readFile(o.elfFileName);
			if (d == null) {
				final Message info = new Message();
				info.code = 2;
				info.args = new String[] { o.elfFileName };
				e.report(info);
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
		if((m_filePath = o.outputFile) == null) {
			Message info = new Message();
			info.code = 4;
			e.report(info);
			return;
		}
		e.inform(null,e_filePath);
			 
			
		// Parse the file and collect the map data
			
		reader.parse(e_filePath, data, 0, data.length);
		final ElfMapBuilder querier = new ElfMapBuilder(this);
		querier.visit(reader.elfFile);
		
		// And create the map file
		
		final MapFileWriter writer = new MapFileWriter();
		writer.write(querier, m_filePath, messageLog);
	
	}

}
