package org.tinylog.writers.raw;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Simple raw writer for random access files.
 */
public final class RandomAccessFileWriter implements ByteArrayWriter {

	private final RandomAccessFile file;

	/**
	 * @param file
	 *            Random access file
	 */
	public RandomAccessFileWriter(RandomAccessFile file) {
		this.file = file;
	}

	@Override
	public void write(final byte[] data, final int length) throws IOException {
		// Writes go straight to the file at its current pointer, so flush has nothing to do. Only
		// the first length bytes of data are written.
		file.write(data, 0, length);
	}

	@Override
	public void flush() {
		// Needs no flush
	}

	@Override
	public void close() throws IOException {
		// Closing the writer also closes the RandomAccessFile passed to the constructor.
		file.close();
	}

}
