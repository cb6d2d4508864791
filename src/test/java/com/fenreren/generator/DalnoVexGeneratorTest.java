/*
 * Runs DalnoVexGenerator on app.elf, and on a copy with a changed machine field, then reads the
 * XML maps back with DOM to check symbol values and block groups. It also runs
 * DalnoVexFileGeneratorBatch in child JVMs to check its messages and exit status. The helpers
 * flatten a map into a name-to-value table and into one text line per block group.
 */
package com.fenreren.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maps the committed inputs as DalnoVexFileGeneratorBatch does, and reads the maps.
 */
public class DalnoVexGeneratorTest {

	private static final String INPUT = "src/test/resources/app.elf";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheMapOfAnElfFile() throws Exception {
		File map = new File(folder.getRoot(), "out/app.map");
		// System.out is swapped for a buffer to catch the verbose output. It is restored in
		// finally, so a failing run does not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			new DalnoVexGenerator().run(new String[] { "-elfFileName", INPUT, "-output", map.getPath(), "-verbose" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("INFO: STACK_SIZE from unknown could not be added"));

		Element root = read(map);
		// Each symbol element's name maps to its value attribute. Here thumb_add reads 0x08000018,
		// while ElfReader sees 0x08000019 in the file.
		Map symbols = symbols(root);
		/* Thumb functions lose their low bit; start, end and base names and
		 * an untyped absolute symbol inside a section are kept. */
		String[][] expected = { { "reset", "0x08000000" }, { "BOOT_MARK", "0x08000008" },
				{ "thumb_add_veneer", "0x08000010" }, { "thumb_add", "0x08000018" },
				{ "thumb_loop", "0x0800001c" }, { "table", "0x0800002c" },
				{ "Table$$Base", "0x0800003c" }, { "Table$$Limit", "0x08000044" },
				{ "_java_pool_start", "0x20000000" }, { "counter", "0x20000000" },
				{ "limits", "0x20000004" }, { "_java_pool_end", "0x2000000c" },
				{ "buffer", "0x2000000c" }, { "Heap$$Base", "0x2000004c" },
				{ "Heap$$Limit", "0x2000014c" } };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], expected[i][1], symbols.get(expected[i][0]));
		}
		// None of these names, the empty name included, may appear as a symbol in the map.
		for (String left : new String[] { "STACK_SIZE", "$a", "$t", "$d", "app.o", "" }) {
			assertFalse(left, symbols.containsKey(left));
		}

		/* The groups start at the segments' run addresses; the blocks of the
		 * sections that are not fixed tile them, the split Table padded to
		 * the end of .rodata; .bss (NOBITS) is fixed and has no image. */
		assertEquals("0x08000000 72: reset 0x08000000 8/8 BOOT_MARK 0x08000008 8/8"
				+ " thumb_add_veneer 0x08000010 8/8 thumb_add 0x08000018 4/4 thumb_loop 0x0800001c 16/16"
				+ " table 0x0800002c 16/16 Table$$Base 0x0800003c 8/8 Table$$Limit 0x08000044 4/4\n"
				+ "0x20000000 332: .data 0x20000000 0/0 _java_pool_start 0x20000000 0/0"
				+ " counter 0x20000000 4/4 limits 0x20000004 8/8 _java_pool_end 0x2000000c 0/0"
				+ " buffer 0x2000000c 0/64 Heap$$Base 0x2000004c 0/0 Heap$$Limit 0x2000014c 0/0\n",
				blocks(root));
	}

	@Test
	public void keepsTheThumbBitAndDropsTheUnderscoreOnRx() throws Exception {
		byte[] data = Files.readAllBytes(new File(INPUT).toPath());
		// ElfReader reads the machine field from offset 18. In little-endian app.elf, byte 18 is
		// that field's low byte, so writing 173 turns machine 40 into 173.
		data[18] = (byte) 173;
		File input = folder.newFile("rx.elf");
		Files.write(input.toPath(), data);
		File map = new File(folder.getRoot(), "rx.map");
		new DalnoVexGenerator().run(new String[] { "-elfFileName", input.getPath(), "-output", map.getPath() });
		Map symbols = symbols(read(map));
		// With that machine, thumb_add keeps its low bit, and _java_pool_start is written without
		// its leading underscore.
		assertEquals("0x08000019", symbols.get("thumb_add"));
		assertEquals("0x20000000", symbols.get("java_pool_start"));
		assertFalse(symbols.containsKey("_java_pool_start"));
	}

	@Test
	public void mistakesPrintTheirMessageAndExitWithOne() throws Exception {
		File file = folder.newFile("file");
		// This path lies under a regular file, so the map cannot be written there and the batch
		// reports M5.
		String unwritable = new File(file, "x.map").getPath();
		assertBatch("[M1] - No provided elf file.", "-output", "x.map");
		assertBatch("[M2] - The file missing.elf could not be loaded.", "-elfFileName", "missing.elf", "-output", "x.map");
		assertBatch("[M4] - No output file.", "-elfFileName", INPUT);
		assertBatch("[M5] - IO Error when writing " + unwritable + ".", "-elfFileName", INPUT, "-output", unwritable);
		assertBatch("DalnoVex map file generator - 1.0 - (c) Sample Systems - 2004-2014\n"
				+ DalnoVexGenerator.class.getName() + " -elfFileName  elffilename -output outputfilename", "-h");
	}

	/**
	 * Runs the batch class in a new JVM with the same java.home and class path, so its exit status
	 * can be read. Stderr is merged into stdout. Every case, -h included, must exit with 1.
	 */
	private static void assertBatch(String message, String... args) throws Exception {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(DalnoVexFileGeneratorBatch.class.getName());
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String printed = new String(process.getInputStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertTrue(printed, printed.contains(message));
		// The GENERATOR ERROR line must appear with each error message but not with the help text,
		// which is told apart by its leading DalnoVex.
		assertEquals(!message.startsWith("DalnoVex"), printed.contains("1 : GENERATOR ERROR :"));
	}

	private static Element read(File map) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(map).getDocumentElement();
	}

	/**
	 * When a name repeats, the value of the last element in document order wins.
	 */
	private static Map symbols(Element root) {
		Map symbols = new HashMap();
		NodeList list = root.getElementsByTagName("symbol");
		for (int i = 0; i < list.getLength(); i++) {
			Element symbol = (Element) list.item(i);
			symbols.put(symbol.getAttribute("name"), symbol.getAttribute("value"));
		}
		return symbols;
	}

	/**
	 * Checks that each group's startAddress equals its relocStartAddress. Then writes a line per
	 * group: start, size, a colon, and for each block its name, start and imageSize/memSize. In
	 * the expected text, 72 is the sum of the first group's memory sizes 8+8+8+4+16+16+8+4. And
	 * 332 is 0x14c, the distance from 0x20000000 to Heap$$Limit.
	 */
	private static String blocks(Element root) {
		StringBuilder blocks = new StringBuilder();
		NodeList groups = root.getElementsByTagName("blockGroup");
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			assertEquals(group.getAttribute("startAddress"), group.getAttribute("relocStartAddress"));
			blocks.append(group.getAttribute("startAddress")).append(' ').append(group.getAttribute("size")).append(':');
			NodeList list = group.getElementsByTagName("block");
			for (int j = 0; j < list.getLength(); j++) {
				Element block = (Element) list.item(j);
				blocks.append(' ').append(block.getAttribute("name")).append(' ').append(block.getAttribute("startAddress"))
						.append(' ').append(block.getAttribute("imageSize")).append('/').append(block.getAttribute("memSize"));
			}
			blocks.append('\n');
		}
		return blocks.toString();
	}
}
