/*
 * Turns the builder's collected symbols and block groups into an XML map file. The file has an
 * lscmap root, one inputUnit with id 0, one symbol element per collected symbol, and one
 * blockGroup per non-empty group, which holds a block for each symbol of each of its sections.
 * Target ids come from a map, so a symbol gets the same number in its symbol element and in its
 * block element. The tree is built in memory and written at the end by an indenting transformer.
 * Any exception is recorded as a generator error that names the output file.
 */
package com.fenreren.generator;

import dalnovex.SectionGroup;
import dalnovex.Directories;
import dalnovex.Section;
import dalnovex.GeneratorError;
import dalnovex.Symbol;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A writer that generates the map document from the collected data.
 *
 */
public final class MapFileWriter {
    
	/**
	 * Map symbols to integers.
	 */
	
	private final Map targetIds;
	
	/**
	 * Keeps track of the generated name and IDs.
	 */
	private int nameCounter = 0;
	/**
	 * None of the three counters is reset between write calls, so a reused writer keeps numbering
	 * from where it stopped.
	 */
	private int targetCounter = 0;
	private int symbolCounter = 0;
	
	/**
	 * Builds a new file writer.
	 */
	
	public MapFileWriter() {
		// Because this is a TreeMap, Symbol keys must be mutually comparable, and two symbols that
		// compare as equal share one target id.
		targetIds = new TreeMap();
	}
	
	/**
	 * Outputs the data collected by the querier as an XML document made of an
	 * lscmap root element holding one inputUnit, the symbols and the block groups
	 * with their blocks.
	 */
	
	public final void write(final ElfMapBuilder querier, final String fileName, final com.fenreren.product.error.ErrorReport e) {
		try {
			
			// Prepare the document
	
			final Document document = DocumentBuilderFactory
				.newInstance()
				.newDocumentBuilder()
				.newDocument();
			
			// Build the simple top level structure of the document ...
			
			final Element lscmap = document.createElement("lscmap");
			document.appendChild(lscmap);			
			final Attr name = document.createAttribute("name");
			name.setValue("");
			lscmap.setAttributeNode(name);		
			final Element inputUnit = document.createElement("inputUnit");
			lscmap.appendChild(inputUnit);
			// Every symbol and block below refers to this unit through the fixed id 0.
			setAttribute(document, inputUnit, "name", "");
			setAttribute(document, inputUnit, "id", "0"); // required
			
			// Process all symbols...
			for (final Iterator i = querier.getSymbols().iterator(); i.hasNext();) {
				final Symbol reference = (Symbol) i.next();
				final Element symbol = document.createElement("symbol");
				lscmap.appendChild(symbol);
				setAttribute(document, symbol, "id", String.valueOf(symbolCounter++));
				setAttribute(document, symbol, "name", reference.getName());
				setAttribute(document, symbol, "value", reference.describeValue());
				setAttribute(document, symbol, "inputUnit", "0");
				// targetId assigns a number the first time it sees a symbol, so the symbol keeps
				// that number when it reappears later as a block.
				setIntAttribute(document, symbol, "target", targetId(reference));
			}
			
			
			// Process all block groups...
			for (final Iterator i = querier.getBlocks().iterator(); i.hasNext();) {
				final SectionGroup group = (SectionGroup) i.next();
				// Keep non-empty groups only...
				if (!group.getSections().isEmpty()) {
					final Element blockGroup = document.createElement("blockGroup");
					lscmap.appendChild(blockGroup);
					// Both start addresses use the group's own address text, so the output
					// expresses no relocation offset.
					setAttribute(document,blockGroup, "startAddress", group.getAddressText());
					setAttribute(document,blockGroup, "relocStartAddress", group.getAddressText());
					// name and relocName get the same counter value. The post-increment on the
					// next line advances it once per written group, so the first non-empty group
					// gets 0 for both and the next gets 1.
					setIntAttribute(document,blockGroup, "name", nameCounter);
					setIntAttribute(document,blockGroup, "relocName", nameCounter++);
					setIntAttribute(document,blockGroup, "size", group.getSize());
					
					// Process all blocks in the group in the order they 
					// are defined.
					
					for (final Iterator j = group.getSections().iterator(); j.hasNext();) {
						final Section section = (Section) j.next();
						for (final Iterator k = section.getSymbols().iterator(); k.hasNext();) {
							final Symbol reference = (Symbol) k.next();
							final Element block = document.createElement("block");
							blockGroup.appendChild(block);
							setAttribute(document, block, "name", reference.getName());
							// The block id reuses the symbol's target id, which links the block to
							// the symbol element with that target. A section symbol that was not
							// in the collected set gets a fresh id here.
							setIntAttribute(document, block, "id", targetId(reference));
							setAttribute(document,block, "inputUnit", "0");
							setAttribute(document,block, "startAddress", reference.describeValue());
							setAttribute(document,block, "relocStartAddress", reference.describeValue());
							// The image size is zero for fixed sections.
							final int packed = section.isFixed() ? 0 : reference.getRealSize();
							setIntAttribute(document,block, "imageSize", packed);
							setIntAttribute(document,block, "memSize", reference.getRealSize());
							// Because of this comment child, the block element is never serialized
							// as an empty self-closing tag.
							block.appendChild(document.createComment("empty"));
						}
						
					}
				}
				
			}
			
		
			
			// Generate the corresponding file...
			
			Directories.create(new File(fileName).getParent());
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			        
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent-amount key in the Xalan namespace sets two spaces per level for
			// transformers that honour it.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			 
			final DOMSource source = new DOMSource(document);
			final StreamResult result = new StreamResult(new File(fileName));
		 
			transformer.transform(source, result);
			
			
		}
		catch(final Exception x) {
			// Failures from building, directory creation or transforming are all reported as code
			// 5 with the file name, and nothing is rethrown.
			final GeneratorError info = new GeneratorError();
			info.code = 5;
			info.args = new String[] { fileName };
			e.addCurrentEntry(info);
			return;
		}
	}
	
	private static void setAttribute(final Document document, final Element element, final String name, final String value) {
        // setAttributeNode replaces any attribute of the same name already on the element.
        Attr attr = document.createAttribute(name);
        attr.setValue(value);
        element.setAttributeNode(attr);		
	}
	
	private void setIntAttribute(final Document document, final Element element, final String name, final int i) {
		setAttribute(document, element, name, Integer.toString(i));
	}
	
	/**
	 * Returns the id already stored for the symbol, or else stores and returns the next counter
	 * value. For example, symbol A first gives 0, then B gives 1, and A again gives 0.
	 */
	private int targetId(final Symbol reference) {
		if (targetIds.containsKey(reference)) {
			return ((Integer)targetIds.get(reference)).intValue();
		}
		else {
			final int next = targetCounter++;
			targetIds.put(reference, Integer.valueOf(next));
			return next;
		}
	}
	
}
