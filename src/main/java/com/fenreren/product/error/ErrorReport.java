/*
 * Collects errors with the source text and name they belong to in three parallel arrays filled up
 * to lastIndex, and prints them numbered with a context line. formatContext finds the line holding
 * an offset from break positions that computeLineStarts computes once per source array and caches.
 * printAll empties the report by resetting lastIndex, so hasErrors only sees entries added since
 * the last print.
 */
package com.fenreren.product.error;

import dalnovex.ObjectHashTable;
import dalnovex.IntArraySearch;

import java.io.PrintStream;

public final class ErrorReport {
	public ProductError[] entries;
	public char[][] sources;
	public String[] sourceNames;
	/**
	 * Index of the newest entry, -1 when empty; addedCount counts every addition and is not reset
	 * by printAll.
	 */
	public int lastIndex;
	private int addedCount;
	private int cursor;
	private char[] currentSource;
	private String currentSourceName;
	private ObjectHashTable lineCache;

	public ErrorReport() {
		this.entries = new ProductError[10];
		this.sources = new char[10][];
		this.sourceNames = new String[10];
		this.lastIndex = -1;
		this.lineCache = new ObjectHashTable();
		this.cursor = 0;
		this.addedCount = 0;
	}

	public final void addEntry(char[] mysources, String sourceFile, ProductError err) {
		try {
			// lastIndex is raised first; on overflow the catch copies the lastIndex earlier
			// entries into arrays of lastIndex+100 slots, e.g. the 11th add grows 10 slots to 110.
			// All three arrays take entries.length, so they stay parallel.
			this.entries[++this.lastIndex] = err;
		} catch (ArrayIndexOutOfBoundsException ex) {
			System.arraycopy(this.entries, 0,
					this.entries = new ProductError[this.lastIndex + 100], 0,
					this.lastIndex);
			System.arraycopy(this.sources, 0,
					this.sources = new char[this.entries.length][], 0,
					this.lastIndex);
			System.arraycopy(this.sourceNames, 0, this.sourceNames = new String[this.entries.length],
					0, this.lastIndex);
			this.entries[this.lastIndex] = err;
		}
		this.sources[this.lastIndex] = mysources;
		this.sourceNames[this.lastIndex] = sourceFile;
		++this.addedCount;
	}

	public final void addCurrentEntry(ProductError err) {
		this.addEntry(this.currentSource, this.currentSourceName, err);
	}

	public final void printEntry(PrintStream output, ProductError err, int count, char[] sourceFile, String sourceName) {
		output.println(count + " : " + err.getKindLabel() + " :");
		output.println(err.buildMessage());
		// With offsets of -1 the context is "(in name)" when no source text is stored, and empty
		// otherwise.
		output.println(this.formatContext(-1, -1, sourceFile, sourceName));
	}

	private String formatContext(int start, int end, char[] sourceFile, String sourceName) {
		int startEditPosition = start;
		int endEditPosition = end < start ? start : end;
		char[] errSource = sourceFile;
		if (errSource == null) {
			if (sourceName == null)
				return "";
			return "(in " + sourceName + ")";
		}
		if (startEditPosition < 0)
			return "";
		int lineIndex = 0;
		try {
			char[] buffer;
			int[] lineEnds = this.computeLineStarts(errSource);
			int lineCount = lineEnds.length;
			int found;
			// lineIndex ends as the index of the break before the line, -1 for the first line: a
			// search result of -2 maps to the first line, -1 to the last, and n to the line after
			// break n.
			if (lineCount == 0) {
				found = 0;
			} else {
				int n = IntArraySearch.binarySearch(lineEnds, 0, lineCount - 1, startEditPosition);
				if (n == -2) {
					found = 0;
				} else if (n == -1) {
					found = lineCount;
				} else {
					found = n + 1;
				}
			}
			lineIndex = found - 1;
			int startPos;
			int endPos;
			if (lineIndex == -1) {
				startPos = startEditPosition;
				if (lineCount == 0) {
					buffer = errSource;
					endPos = endEditPosition;
				} else {
					int lineEnd = lineEnds[0];
					buffer = new char[lineEnd];
					System.arraycopy(errSource, 0, buffer, 0, lineEnd);
					endPos = endEditPosition >= lineEnd ? lineEnd - 1 : endEditPosition;
				}
			} else {
				// Offsets become columns within the line; e.g. with breaks [2] and lineIndex 0,
				// lineStart is 3, so offset 4 is column 1. Lines other than the last stop before
				// the next break.
				int lineStart = lineEnds[lineIndex] + 1;
				startPos = startEditPosition - lineStart;
				if (lineIndex == lineCount - 1) {
					endPos = endEditPosition - lineStart;
					int length = errSource.length - lineEnds[lineCount - 1] - 1;
					buffer = new char[length];
					System.arraycopy(errSource, lineEnds[lineCount - 1] + 1, buffer, 0,
							length);
				} else {
					int lineEnd = lineEnds[lineIndex + 1];
					endPos = (endEditPosition >= lineEnd ? lineEnd - 1 : endEditPosition) -
						lineStart;
					int length = lineEnd - lineStart;
					buffer = new char[length];
					System.arraycopy(errSource, lineStart, buffer, 0, length);
				}
			}
			// A CRLF break is recorded at the '\n', so the copied line can end in '\r'; it is
			// dropped, and an endPos on it moves back one.
			if (buffer.length > 0 && buffer[buffer.length - 1] == '\r') {
				int length = buffer.length;
				System.arraycopy(buffer, 0, buffer = new char[buffer.length - 1], 0,
						buffer.length);
				if (endPos == length - 1)
					--endPos;
			}
			// Carets mark startPos through endPos with spaces before them, copying tabs so the
			// marks stay aligned with the printed line.
			char[] underline = new char[endPos + 1];
			int i = endPos + 1;
			while (--i >= startPos)
				underline[i] = buffer[i] == '\t' ? '\t' : '^';
			while (--startPos >= 0)
				underline[startPos] = buffer[startPos] == '\t' ? '\t' : ' ';
			// lineIndex is -1 for the first line, so lineIndex+2 gives the 1-based line number.
			return "(line " + (lineIndex + 2) + " of " + sourceName + ")\n" + new String(buffer) + "\n" + new String(underline);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
		return "(line " + (lineIndex+2) + " of " + sourceName + ")"+"\n"+"..........";
	}

	/**
	 * Returns break positions, not starts: each '\r' and each lone '\n' adds one, and a '\n' right
	 * after '\r' overwrites that entry, so "a\r\nb" gives [2].
	 */
	private int[] computeLineStarts(char[] chars){
		Object lineBreaks = this.lineCache.get(chars);
		if (lineBreaks != null) {
			return (int[]) lineBreaks;
		}
		// Initial capacity is a tenth of the length, possibly 0; on overflow the catch copies into
		// an array 500 larger.
		int[] lineSeparatorPositions = new int[chars.length / 10];
		int currentLineEndVal = -1;
	    int i = -1;
	    // -2 keeps a '\n' at position 0 from being taken as following a '\r'.
	    int lastCRPosition = -2;
		while (++i < chars.length) {
		    char c;
		    if ((c = chars[i]) == '\n') {
		        if (lastCRPosition == i - 1) {
		            lineSeparatorPositions[currentLineEndVal] = i;
		            continue;
		        }
		        try {
		            lineSeparatorPositions[++currentLineEndVal] = i;
		        } catch (ArrayIndexOutOfBoundsException ex) {
					System.arraycopy(lineSeparatorPositions, 0,
							lineSeparatorPositions = new int[currentLineEndVal
									+ 500], 0, currentLineEndVal);
					lineSeparatorPositions[currentLineEndVal] = i;
		        }
		    } else if (c == '\r'){
		        lastCRPosition = i;
		        try {
		            lineSeparatorPositions[++currentLineEndVal] = i;
		        } catch (ArrayIndexOutOfBoundsException ex) {
					System.arraycopy(lineSeparatorPositions, 0,
							lineSeparatorPositions = new int[currentLineEndVal
									+ 500], 0, currentLineEndVal);
					lineSeparatorPositions[currentLineEndVal] = i;
		        }
		    }
		}
		System.arraycopy(lineSeparatorPositions, 0,lineBreaks = new int[currentLineEndVal + 1], 0, currentLineEndVal + 1);
		this.lineCache.put(chars, (int[])lineBreaks);
		return (int[])lineBreaks;
	}

	public final boolean printAll() {
	    PrintStream output = System.out;
		if (this.lastIndex==-1) 
			return false;
		boolean generated = false;

		int counter = 0;
		for (int i=0; i<=this.lastIndex; i++) {
			ProductError e = this.entries[i];
			counter++;			
			printEntry(output, e, counter, this.sources[i], this.sourceNames[i]);
			generated |= true;
		}

		this.lastIndex = -1;

		return generated;
	}

	public final boolean hasErrors() {
		int i = this.lastIndex + 1;
		while (--i >= 0)
			return true;

		return false;
	}
	
	public final void setSource(char[] source, String sourceName) {
	    this.currentSource = source;
		this.currentSourceName = sourceName;
	}
}
