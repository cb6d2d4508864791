/*
 * Parses a little-endian and a big-endian copy of one ELF file. It checks the header fields,
 * section table, load segments and symbols that ElfReader builds. Both copies must give the same
 * values.
 */
package dalnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reads the committed inputs and finds what arm-none-eabi-readelf lists.
 */
public class ElfReaderTest {

	@Test
	public void readsSectionsSegmentsAndSymbolsInBothByteOrders() {
		for (String name : new String[] { "app.elf", "app-be.elf" }) {
			byte[] data = ElfReader.readFile("src/test/resources/" + name);
			ElfReader reader = new ElfReader(new ReaderContext());
			reader.parse(name, data, 0, data.length);
			ElfFile elf = reader.elfFile;
			assertEquals(40, elf.getMachine());
			assertEquals(0x5000200, elf.getFlags());
			assertEquals(52, elf.getHeaderSize());

			/* name, address, offset, size, flags */
			Object[][] expected = { { "", 0, 0, 0, 0 },
					{ ".text", 0x08000000, 0x1000, 0x2c, 6 },
					{ ".rodata", 0x0800002c, 0x102c, 0x1c, 2 },
					{ ".data", 0x20000000, 0x2000, 0xc, 3 },
					{ ".bss", 0x2000000c, 0x200c, 0x140, 3 },
					{ ".ARM.attributes", 0, 0x200c, 0x1a, 0 },
					{ ".symtab", 0, 0x2028, 0x1e0, 0 } };
			// Nine sections are read, but only the first seven are compared with the table.
			ElfSection[] sections = elf.getSections();
			assertEquals(9, sections.length);
			for (int i = 0; i < expected.length; i++) {
				assertEquals(expected[i][0], new String(sections[i].getNameChars()));
				assertEquals(expected[i][1], sections[i].getAddress().value());
				assertEquals(expected[i][2], sections[i].getOffset());
				assertEquals(expected[i][3], sections[i].getSize());
				assertEquals(expected[i][4], sections[i].getFlags());
				// The same Address object must come back on each call, so identity is checked too.
				assertSame(sections[i].getAddress(), sections[i].getAddress());
			}
			assertTrue(sections[1] instanceof RegularSection);
			assertTrue(sections[4] instanceof SpecialSection);
			assertFalse(sections[4] instanceof RegularSection);
			// The byte holding 5 sits at index 0x10 of .rodata in app.elf and at 0x13 in
			// app-be.elf, where a 32-bit word's low byte comes last.
			assertEquals(5, ((ElfDataSection) sections[2]).getBytes()[0x10 + (name.equals("app.elf") ? 0 : 3)]);

			ElfLoadSegment[] segments = elf.getSegments();
			assertEquals(2, segments.length);
			assertSegment(segments[0], 0x1000, 0x08000000, 0x08000000, 0x48, 5, sections[1], sections[2]);
			// This segment runs at 0x20000000 but sits at physical address 0x08000048, just past
			// the first segment's 0x48 bytes. It still lists .bss at 0x2000000c beyond its file
			// size 0xc, because sections are matched against its memory size.
			assertSegment(segments[1], 0x2000, 0x20000000, 0x08000048, 0xc, 6, sections[3], sections[4]);

			ElfSymbol[] symbols = ((ElfSymbolTableSection) sections[6]).getSymbols();
			// 30 is .symtab's size 0x1e0 divided by the 16-byte entry size.
			assertEquals(30, symbols.length);
			assertNull(symbols[0].getSection());
			assertSymbol(symbols[1], "", 0x08000000, 0, 3, 0, sections[1]);
			assertSymbol(symbols[15], "STACK_SIZE", 0x400, 0, 0, 1, null);
			// Index 0xfff1 lies in the reserved range from 0xff00, so no section is attached, as
			// with index 0 in entry 0.
			assertEquals(0xfff1, symbols[15].getSectionIndex());
			assertSymbol(symbols[22], "buffer", 0x2000000c, 64, 1, 1, sections[4]);
			assertSymbol(symbols[27], "thumb_add", 0x08000019, 4, 2, 1, sections[1]);
			// The value 0x12 splits into type 2 (low four bits) and binding 1 (the bits above).
			assertEquals(0x12, symbols[27].getInfo());
		}
	}

	/**
	 * Each segment must have type 1 and 0x1000 alignment, and hold exactly the two given sections
	 * in section-table order.
	 */
	private static void assertSegment(ElfLoadSegment segment, int offset, int virtualAddress,
			int physicalAddress, int fileSize, int flags, ElfSection first, ElfSection second) {
		assertEquals(1, segment.getType());
		assertEquals(offset, segment.getFileOffset());
		assertEquals(virtualAddress, segment.getVirtualAddress().value());
		assertEquals(physicalAddress, segment.getPhysicalAddress().value());
		assertEquals(fileSize, segment.getFileSize());
		assertEquals(flags, segment.getFlags());
		assertEquals(0x1000, segment.getAlign());
		assertEquals(2, segment.getSections().length);
		assertSame(first, segment.getSections()[0]);
		assertSame(second, segment.getSections()[1]);
	}

	private static void assertSymbol(ElfSymbol symbol, String name, int value, int size, int type,
			int binding, ElfSection section) {
		assertEquals(name, new String(symbol.getNameChars()));
		assertEquals(value, symbol.getValue().value());
		assertEquals(size, symbol.getSymbolSize());
		assertEquals(type, symbol.getType());
		assertEquals(binding, symbol.getBinding());
		assertSame(section, symbol.getSection());
	}
}
