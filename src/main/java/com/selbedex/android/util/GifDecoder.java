package com.selbedex.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF (GIF87a/GIF89a) into its frames: each frame is the whole picture as it
 * looks at that step (earlier frames drawn below, disposal honoured), with its delay in ms. The
 * loop count is the NETSCAPE2.0 repeat count: 0 means repeat for ever, and it is 1 when the file
 * has none.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    private static final int MAX_CODES = 4096;

    private byte[] data;
    private int pos;
    private int status;
    private int width;
    private int height;
    private int[] globalColorTable;
    private int loopCount = 1;
    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    // graphic control of the next image
    private int dispose;
    private int delay;
    private boolean transparency;
    private int transparentIndex;
    // area of the last image drawn
    private int imageX;
    private int imageY;
    private int imageWidth;
    private int imageHeight;

    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        globalColorTable = null;
        loopCount = 1;
        if (is == null) {
            return status = STATUS_OPEN_ERROR;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            for (int n; (n = is.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            is.close();
            data = buffer.toByteArray();
            pos = 0;
            status = STATUS_OK;
            readContents();
        } catch (IOException | RuntimeException e) {
            status = frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        data = null;
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getLoopCount() {
        return loopCount;
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    private void readContents() {
        String id = new String(data, 0, 6);
        if (!id.startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = read();
        read(); // background colour index
        read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        int[] canvas = new int[width * height];
        int[] previous = null;
        while (pos < data.length) {
            int code = read();
            if (code == 0x2C) {
                if (dispose == 3) {
                    previous = canvas.clone();
                }
                readImage(canvas);
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                if (dispose == 2) {
                    // the next frame starts from the background over this image's area
                    for (int y = imageY; y < Math.min(height, imageY + imageHeight); y++) {
                        for (int x = imageX; x < Math.min(width, imageX + imageWidth); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (dispose == 3 && previous != null) {
                    System.arraycopy(previous, 0, canvas, 0, canvas.length);
                }
                dispose = 0;
                delay = 0;
                transparency = false;
            } else if (code == 0x21) {
                int label = read();
                if (label == 0xF9) {
                    read(); // block size
                    int flags = read();
                    dispose = (flags & 0x1C) >> 2;
                    transparency = (flags & 1) != 0;
                    delay = readShort() * 10;
                    transparentIndex = read();
                    read(); // block terminator
                } else if (label == 0xFF) {
                    byte[] block = readBlock();
                    if (new String(block, 0, Math.min(11, block.length)).equals("NETSCAPE2.0")) {
                        byte[] sub;
                        while ((sub = readBlock()).length > 0) {
                            if (sub[0] == 1 && sub.length >= 3) {
                                loopCount = (sub[1] & 0xff) | ((sub[2] & 0xff) << 8);
                            }
                        }
                    } else {
                        skipBlocks();
                    }
                } else {
                    skipBlocks();
                }
            } else {
                break; // 0x3B trailer, or anything unreadable
            }
        }
    }

    private void readImage(int[] canvas) {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColorTable;
        byte[] pixels = decodeLzw(iw * ih);
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    line = pass == 2 ? 4 : pass == 3 ? 2 : 1;
                    inc = pass == 2 ? 8 : pass == 3 ? 4 : 2;
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            if (y >= height || colors == null) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                int index = pixels[i * iw + x] & 0xff;
                if (transparency && index == transparentIndex) {
                    continue;
                }
                if (index < colors.length) {
                    canvas[y * width + ix + x] = colors[index];
                }
            }
        }
        imageX = ix;
        imageY = iy;
        imageWidth = iw;
        imageHeight = ih;
    }

    private byte[] decodeLzw(int pixelCount) {
        int minCodeSize = read();
        byte[] block = readAllSubBlocks();
        byte[] out = new byte[pixelCount];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int oldCode = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int bi = 0;
        int op = 0;
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        while (op < pixelCount) {
            while (bits < codeSize) {
                if (bi >= block.length) {
                    return out;
                }
                datum |= (block[bi++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            } else if (code == end || code > available) {
                break;
            } else if (oldCode == -1) {
                out[op++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            int top = 0;
            if (code == available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                if ((available & codeMask) == 0 && available < MAX_CODES) {
                    codeSize++;
                    codeMask += available;
                }
            }
            oldCode = inCode;
            while (top > 0 && op < pixelCount) {
                out[op++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColorTable(int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    private byte[] readAllSubBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block;
        while ((block = readBlock()).length > 0) {
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    private byte[] readBlock() {
        int size = read();
        byte[] block = new byte[size];
        System.arraycopy(data, pos, block, 0, size);
        pos += size;
        return block;
    }

    private void skipBlocks() {
        while (readBlock().length > 0) {
        }
    }

    private int read() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        return read() | (read() << 8);
    }
}
