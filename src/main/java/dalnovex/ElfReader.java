package dalnovex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ElfReader parses a linked 32-bit ELF file, in either byte order, into an
 * ElfFile made of its sections, segments and symbols.
 */
public final class ElfReader {

	/** The ELF file built by the last parse. */
	public ElfFile elfFile;

	/**
	 * Creates an ElfReader.
	 * 
	 * @param context
	 *            the context in which the files are parsed
	 */
	public ElfReader(ReaderContext context) {
	}

	/**
	 * Reads a whole file.
	 * 
	 * @param path
	 *            the file to read
	 * @return its bytes, or null when it cannot be read
	 */
	public static byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Parses the ELF file held by the given bytes into elfFile.
	 * 
	 * @param path
	 *            the name of the file
	 * @param data
	 *            the bytes holding the file
	 * @param offset
	 *            the index of the file's first byte
	 * @param length
	 *            the length of the file in bytes
	 */
	public void parse(String path, byte[] data, int offset, int length) {
		/* EI_DATA 2 is big-endian, 1 little-endian. */
		ByteBuffer in = ByteBuffer.wrap(data, offset, length).slice();
		in.order(in.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

		ParsedElfFile file = new ParsedElfFile();
		file.machine = in.getShort(18) & 0xFFFF;
		file.flags = in.getInt(36);
		file.headerSize = in.getShort(40) & 0xFFFF;

		/* Section headers, named from the section-name string table. */
		int shoff = in.getInt(32);
		int shentsize = in.getShort(46) & 0xFFFF;
		ParsedSection[] sections = new ParsedSection[in.getShort(48) & 0xFFFF];
		int[] names = new int[sections.length];
		int[] links = new int[sections.length];
		for (int i = 0; i < sections.length; i++) {
			int header = shoff + i * shentsize;
			int type = in.getInt(header + 4);
			/* 2 is SHT_SYMTAB, 8 is SHT_NOBITS. */
			ParsedSection section = type == 2 ? new ParsedSymbolTable()
					: type == 8 ? new ParsedSpecialSection()
							: new ParsedRegularSection();
			names[i] = in.getInt(header);
			section.flags = in.getInt(header + 8);
			section.address = new Address(in.getInt(header + 12));
			section.offset = in.getInt(header + 16);
			section.size = in.getInt(header + 20);
			links[i] = in.getInt(header + 24);
			section.bytes = type == 8 ? new byte[0] : Arrays.copyOfRange(data,
					offset + section.offset, offset + section.offset + section.size);
			sections[i] = section;
		}
		byte[] sectionNames = sections[in.getShort(50) & 0xFFFF].bytes;
		for (int i = 0; i < sections.length; i++) {
			sections[i].name = readName(sectionNames, names[i]);
		}

		/* Symbols, named from the string table given by sh_link. */
		for (int i = 0; i < sections.length; i++) {
			if (sections[i] instanceof ParsedSymbolTable) {
				ParsedSymbolTable table = (ParsedSymbolTable) sections[i];
				byte[] strings = sections[links[i]].bytes;
				table.symbols = new ElfSymbol[table.size / 16];
				for (int j = 0; j < table.symbols.length; j++) {
					int entry = table.offset + j * 16;
					ParsedSymbol symbol = new ParsedSymbol();
					symbol.name = readName(strings, in.getInt(entry));
					symbol.value = new Address(in.getInt(entry + 4));
					symbol.size = in.getInt(entry + 8);
					symbol.info = in.get(entry + 12) & 0xFF;
					symbol.sectionIndex = in.getShort(entry + 14) & 0xFFFF;
					/* 0 is SHN_UNDEF, 0xff00 and up are reserved. */
					if (symbol.sectionIndex != 0 && symbol.sectionIndex < 0xFF00) {
						symbol.section = sections[symbol.sectionIndex];
					}
					table.symbols[j] = symbol;
				}
			}
		}

		/* Segments, each with the allocatable sections lying in its memory. */
		int phoff = in.getInt(28);
		int phentsize = in.getShort(42) & 0xFFFF;
		ParsedSegment[] segments = new ParsedSegment[in.getShort(44) & 0xFFFF];
		for (int i = 0; i < segments.length; i++) {
			int header = phoff + i * phentsize;
			ParsedSegment segment = new ParsedSegment();
			segment.type = in.getInt(header);
			segment.fileOffset = in.getInt(header + 4);
			segment.virtualAddress = new Address(in.getInt(header + 8));
			segment.physicalAddress = new Address(in.getInt(header + 12));
			segment.fileSize = in.getInt(header + 16);
			segment.flags = in.getInt(header + 24);
			segment.align = in.getInt(header + 28);
			Address end = segment.virtualAddress.plus(in.getInt(header + 20));
			List inside = new ArrayList();
			for (int j = 0; j < sections.length; j++) {
				Address address = sections[j].address;
				if (Section.isAllocatable(sections[j])
						&& !address.isBefore(segment.virtualAddress)
						&& address.isBefore(end)) {
					inside.add(sections[j]);
				}
			}
			segment.sections = (ElfSection[]) inside.toArray(new ElfSection[inside.size()]);
			segments[i] = segment;
		}

		file.sections = sections;
		file.segments = segments;
		this.elfFile = file;
	}

	/**
	 * Reads the zero-terminated name at the given index of a string table.
	 */
	private static char[] readName(byte[] strings, int index) {
		int end = index;
		while (end < strings.length && strings[end] != 0) {
			end++;
		}
		return new String(strings, index, end - index, StandardCharsets.ISO_8859_1).toCharArray();
	}
}
