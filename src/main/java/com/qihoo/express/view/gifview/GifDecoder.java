/*
 * GIF decoding runs on a worker thread started by start(), reading from the stream set by setData
 * or setStream. readGif walks the block sequence and keeps the graphic control values for the next
 * image. readImage undoes the previous frame's disposal and paints the image's LZW-decoded colour
 * indices onto a shared full-screen canvas. It then snapshots that canvas into a new Bitmap for
 * each frame. Frames are linked in decode order under the object's lock, so the UI thread can
 * cycle them with nextFrame while decoding continues.
 */
package com.qihoo.express.view.gifview;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a or 89a) on its own thread into full-size Frames that nextFrame hands out in a
 * loop. The listener hears onDecodeResult(true, n) after the n-th frame (1 after the first),
 * (true, -1) when the data is done, and (false, -1) when nothing could be decoded.
 */
public class GifDecoder implements Runnable {
	private final GifStateListener listener;
	/**
	 * Must be set before start(); run() closes it, so each start needs fresh data or a fresh
	 * stream.
	 */
	private InputStream in = null;
	/**
	 * Volatile because stopDecoding is called from another thread; both the decode loop and the
	 * listener calls check it.
	 */
	private volatile boolean stopped = false;

	/**
	 * first and last bound a singly linked list through Frame.next; current is the cursor that
	 * nextFrame advances.
	 */
	private Frame first = null;
	private Frame last = null;
	private Frame current = null;
	private volatile int frameCount = 0;
	private Bitmap lastBitmap = null;

	private int width, height;
	private int[] globalTable;
	// From the graphic control extension, for the next image only.
	private int dispose = 0, delay = 0, transIndex = -1;
	// The logical screen the frames are drawn on, and what a disposal 3 restores.
	private int[] canvas, saved;
	private int lastDispose = 0, lastX, lastY, lastW, lastH;

	public GifDecoder(GifStateListener listener) {
		this.listener = listener;
	}

	public void setData(byte[] data) {
		this.in = new ByteArrayInputStream(data);
	}

	public void setStream(InputStream is) {
		this.in = new BufferedInputStream(is);
	}

	public void start() {
		stopped = false;
		first = last = current = null;
		frameCount = 0;
		lastBitmap = null;
		// All frame state is reset before the new thread starts, so frames from an earlier run are
		// no longer reachable.
		new Thread(this, "GifDecoder").start();
	}

	public void stopDecoding() {
		stopped = true;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getLastBitmap() {
		return lastBitmap;
	}

	/**
	 * The frame after the one returned last, going round to the first; null before any frame.
	 */
	public synchronized Frame nextFrame() {
		if (first == null) {
			return null;
		}
		// A null current, or reaching the last frame, restarts at first; frames added while
		// cycling join the loop at its end.
		current = (current == null || current.next == null) ? first : current.next;
		return current;
	}

	private synchronized void addFrame(Frame frame) {
		if (last == null) {
			first = frame;
		} else {
			last.next = frame;
		}
		last = frame;
		lastBitmap = frame.bitmap;
		frameCount++;
	}

	@Override
	public void run() {
		InputStream is = in;
		boolean ok;
		try {
			readGif(is);
			// A stream that ends with the trailer but holds no image still counts as a failure.
			ok = frameCount > 0;
		} catch (Exception e) {
			// Data that breaks off after some frames still shows those frames.
			ok = frameCount > 0;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// ignore
			}
		}
		if (!stopped) {
			listener.onDecodeResult(ok, -1);
		}
	}

	private void readGif(InputStream is) throws IOException {
		byte[] signature = new byte[6];
		readFully(is, signature);
		String s = new String(signature, "US-ASCII");
		if (!"GIF87a".equals(s) && !"GIF89a".equals(s)) {
			throw new IOException("not a GIF");
		}
		width = readShort(is);
		height = readShort(is);
		int packed = read(is);
		read(is); // background colour index: cleared areas are left transparent
		read(is); // pixel aspect ratio
		// The low three bits n give a table of 2 << n entries: 0 gives 2 colours, 7 gives 256.
		globalTable = (packed & 0x80) != 0 ? readTable(is, 2 << (packed & 7)) : null;
		// canvas starts zero-filled, so areas no frame has painted are fully transparent.
		canvas = new int[width * height];
		while (!stopped) {
			// 0x2C starts an image, 0x21 an extension and 0x3B ends the data; stray zero bytes are
			// skipped and any other byte aborts.
			int code = read(is);
			if (code == 0x2C) {
				readImage(is);
			} else if (code == 0x21) {
				if (read(is) == 0xF9) {
					read(is); // block size, 4
					int flags = read(is);
					dispose = (flags >> 2) & 7;
					// GIF delays are in hundredths of a second; multiplying by 10 gives
					// milliseconds.
					delay = readShort(is) * 10;
					int index = read(is);
					// The colour index only counts as transparent when the flag's low bit is set.
					transIndex = (flags & 1) != 0 ? index : -1;
				}
				skipBlocks(is);
			} else if (code == 0x3B) {
				return;
			} else if (code != 0) {
				throw new IOException("unknown block " + code);
			}
		}
	}

	private void readImage(InputStream is) throws IOException {
		int ix = readShort(is), iy = readShort(is), iw = readShort(is), ih = readShort(is);
		int packed = read(is);
		// A local table replaces the global one for this image only.
		int[] table = (packed & 0x80) != 0 ? readTable(is, 2 << (packed & 7)) : globalTable;
		if (table == null) {
			throw new IOException("no colour table");
		}
		byte[] pixels = decodeLzw(is, iw * ih);
		// The previous frame's disposal: 2 clears its area, 3 puts back what was under it.
		if (lastDispose == 2) {
			// Clamped to the logical screen, so a frame reaching past it cannot index outside
			// canvas.
			for (int y = lastY; y < Math.min(height, lastY + lastH); y++) {
				for (int x = lastX; x < Math.min(width, lastX + lastW); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && saved != null) {
			System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3) {
			// Taken before this image is drawn, so the next image can restore the screen as it was
			// beneath this one.
			saved = canvas.clone();
		}
		// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1.
		boolean interlaced = (packed & 0x40) != 0;
		int pass = 0, step = interlaced ? 8 : 1, row = 0;
		for (int i = 0; i < ih; i++) {
			int y = iy + row;
			if (y < height) {
				// Columns beyond the screen's width are cut off, and rows beyond its height are
				// skipped.
				for (int x = 0; x < iw && ix + x < width; x++) {
					int index = pixels[i * iw + x] & 0xFF;
					// Transparent pixels and indices past the table keep whatever the canvas
					// already shows.
					if (index != transIndex && index < table.length) {
						canvas[y * width + ix + x] = table[index];
					}
				}
			}
			row += step;
			// This loops because a short image can skip whole passes: with ih 3, pass 1 would
			// start at row 4, so decoding moves straight to pass 2 at row 2.
			while (interlaced && row >= ih && pass < 3) {
				pass++;
				row = 8 >> pass;
				step = 16 >> pass;
			}
		}
		// createBitmap copies the canvas, so later frames drawn on it leave this frame's bitmap
		// unchanged.
		Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		// Delays of 0 or 10 ms are shown for 100 ms, as browsers do, so the frame thread never spins.
		Frame frame = new Frame(bitmap, delay <= 10 ? 100 : delay);
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// The graphic control values apply to one image only, so they return to their defaults
		// here.
		dispose = 0;
		delay = 0;
		transIndex = -1;
		addFrame(frame);
		if (!stopped) {
			listener.onDecodeResult(true, frameCount);
		}
	}

	/**
	 * Variable-length LZW with codes of minimum size + 1 up to 12 bits, read LSB first from the
	 * image's data sub-blocks. Pixels the data does not reach stay at index 0.
	 */
	private static byte[] decodeLzw(InputStream is, int count) throws IOException {
		int minSize = read(is);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int n = read(is); n > 0; n = read(is)) {
			byte[] block = new byte[n];
			readFully(is, block);
			buffer.write(block);
		}
		if (minSize < 1 || minSize > 11) {
			throw new IOException("bad LZW code size");
		}
		byte[] data = buffer.toByteArray();
		byte[] pixels = new byte[count];
		// Example with minSize 8: clear is 256 and end is 257; codes start at 9 bits and new
		// entries at 258.
		int clear = 1 << minSize, end = clear + 1;
		int codeSize = minSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2;
		int old = -1, firstChar = 0, datum = 0, bits = 0, pos = 0, out = 0;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		while (out < count) {
			while (bits < codeSize && pos < data.length) {
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				// The data ran out before a whole code, so the remaining pixels stay 0.
				break;
			}
			int code = datum & mask;
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				mask = (1 << codeSize) - 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			// A code beyond the next free entry cannot be valid, so decoding ends just as it does
			// at end.
			if (code == end || code > avail) {
				break;
			}
			if (old == -1) {
				if (code > end) {
					break;
				}
				pixels[out++] = (byte) code;
				old = firstChar = code;
				continue;
			}
			int thisCode = code, top = 0;
			if (code == avail) {
				// The code being defined now: the previous string plus its own first byte.
				stack[top++] = (byte) firstChar;
				code = old;
			}
			// Walks the prefix chain back to a literal, pushing suffixes, so the stack holds the
			// string in reverse.
			while (code > end) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			firstChar = suffix[code] & 0xFF;
			stack[top++] = (byte) firstChar;
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) firstChar;
				avail++;
				// With 9-bit codes the mask is 511, so when avail reaches 512 the size becomes 10
				// and the mask 1023; once avail reaches 4096 the size stays 12.
				if ((avail & mask) == 0 && avail < 4096) {
					codeSize++;
					mask += avail;
				}
			}
			old = thisCode;
			while (top > 0 && out < count) {
				pixels[out++] = stack[--top];
			}
		}
		return pixels;
	}

	private static int[] readTable(InputStream is, int size) throws IOException {
		byte[] rgb = new byte[size * 3];
		readFully(is, rgb);
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Each entry becomes opaque ARGB: the r, g and b bytes go into bits 16, 8 and 0 under
			// an alpha of 0xFF.
			table[i] = 0xFF000000 | (rgb[i * 3] & 0xFF) << 16 | (rgb[i * 3 + 1] & 0xFF) << 8 | (rgb[i * 3 + 2] & 0xFF);
		}
		return table;
	}

	private static void skipBlocks(InputStream is) throws IOException {
		for (int n = read(is); n > 0; n = read(is)) {
			readFully(is, new byte[n]);
		}
	}

	private static int read(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	private static int readShort(InputStream is) throws IOException {
		// Little-endian: the bytes 0x2C then 0x01 give 300.
		return read(is) | read(is) << 8;
	}

	private static void readFully(InputStream is, byte[] b) throws IOException {
		for (int off = 0; off < b.length;) {
			// read may return fewer bytes than asked, so this loops; reaching the end of the
			// stream throws EOFException.
			int n = is.read(b, off, b.length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
	}
}
