/*
 * Part of the dashcam stand-in (a plain Java device stand-in, not the camera's code): writes the
 * file list the dashcam serves as /data/sunxi.db, a SQLite 3 file with one table
 * CdrFile(file, time, type, info, filesize), the schema media/down/FileDatabase reads.
 */
package standin.dashcam;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class SunxiDb {

    static final String SCHEMA = "CREATE TABLE CdrFile(file TEXT, time TEXT, type TEXT, info TEXT, filesize INTEGER)";
    private static final int PAGE = 4096;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private SunxiDb() {
    }

    /** One row each: file, time, type, info (String) and filesize (Long). */
    static byte[] build(List<Object[]> rows) {
        List<byte[]> cells = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            cells.add(cell(i + 1, rows.get(i)));
        }
        // Fill leaf pages in row order.
        List<List<byte[]>> leaves = new ArrayList<>();
        List<Integer> lastRowids = new ArrayList<>();
        List<byte[]> current = new ArrayList<>();
        int used = 8;
        for (int i = 0; i < cells.size(); i++) {
            byte[] cell = cells.get(i);
            if (used + 2 + cell.length > PAGE) {
                leaves.add(current);
                lastRowids.add(i);
                current = new ArrayList<>();
                used = 8;
            }
            current.add(cell);
            used += 2 + cell.length;
        }
        leaves.add(current);
        lastRowids.add(cells.size());

        // Page 1 is left empty here because the schema table is built last; the other pages follow
        // in order. With a single leaf, page 2 is that leaf. With several leaves, page 2 becomes
        // an interior page whose cells point at leaf pages 3 onward, each keyed by the last rowid
        // on that leaf, and the final leaf (page leaves.size() + 2) is its right-most child. For
        // example, three leaves give pages 1 to 5.
        List<byte[]> pages = new ArrayList<>();
        pages.add(null); // page 1, written last
        if (leaves.size() == 1) {
            pages.add(page(0x0D, 0, leaves.get(0), 0));
        } else {
            List<byte[]> pointers = new ArrayList<>();
            for (int i = 0; i < leaves.size() - 1; i++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0);
                out.write(0);
                out.write(((i + 3) >> 8) & 0xFF);
                out.write((i + 3) & 0xFF);
                varint(out, lastRowids.get(i));
                pointers.add(out.toByteArray());
            }
            pages.add(page(0x05, 0, pointers, leaves.size() + 2));
            for (List<byte[]> leaf : leaves) {
                pages.add(page(0x0D, 0, leaf, 0));
            }
        }
        List<byte[]> master = new ArrayList<>();
        master.add(cell(1, new Object[]{"table", "CdrFile", "CdrFile", 2L, SCHEMA}));
        // The schema row names page 2 as the CdrFile root. Its b-tree header starts at offset 100,
        // after the database header that header() then writes into the same array.
        pages.set(0, page(0x0D, 100, master, 0));
        header(pages.get(0), pages.size());

        ByteBuffer file = ByteBuffer.allocate(PAGE * pages.size());
        for (byte[] page : pages) {
            file.put(page);
        }
        return file.array();
    }

    private static void header(byte[] page, int pageCount) {
        ByteBuffer b = ByteBuffer.wrap(page);
        b.put("SQLite format 3\0".getBytes(UTF8));
        b.putShort((short) PAGE);
        b.put((byte) 1).put((byte) 1).put((byte) 0);
        b.put((byte) 64).put((byte) 32).put((byte) 32);
        b.putInt(1);           // change counter
        b.putInt(pageCount);   // pages in the file
        b.putInt(0).putInt(0); // no free pages
        b.putInt(1);           // schema cookie
        b.putInt(4);           // schema format
        b.putInt(0).putInt(0);
        b.putInt(1);           // UTF-8
        b.position(92);
        b.putInt(1);           // version-valid-for = change counter
        b.putInt(3046001);
    }

    /** A b-tree page: flag 0x0D leaf or 0x05 interior (with its right-most child). */
    private static byte[] page(int flag, int start, List<byte[]> cells, int rightChild) {
        byte[] page = new byte[PAGE];
        int end = PAGE;
        int pointer = start + (flag == 0x05 ? 12 : 8);
        for (byte[] cell : cells) {
            end -= cell.length;
            System.arraycopy(cell, 0, page, end, cell.length);
            page[pointer++] = (byte) (end >> 8);
            page[pointer++] = (byte) end;
        }
        ByteBuffer b = ByteBuffer.wrap(page);
        b.position(start);
        b.put((byte) flag).putShort((short) 0).putShort((short) cells.size()).putShort((short) end).put((byte) 0);
        if (flag == 0x05) {
            b.putInt(rightChild);
        }
        return page;
    }

    private static byte[] cell(long rowid, Object[] values) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object value : values) {
            if (value == null) {
                types.write(0);
            } else if (value instanceof Long) {
                types.write(6);
                body.write(ByteBuffer.allocate(8).putLong((Long) value).array(), 0, 8);
            } else {
                byte[] text = value.toString().getBytes(UTF8);
                varint(types, text.length * 2L + 13);
                body.write(text, 0, text.length);
            }
        }
        int headerSize = types.size() + 1;
        if (headerSize > 127) {
            headerSize++;
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        varint(record, headerSize);
        record.write(types.toByteArray(), 0, types.size());
        record.write(body.toByteArray(), 0, body.size());
        ByteArrayOutputStream cell = new ByteArrayOutputStream();
        varint(cell, record.size());
        varint(cell, rowid);
        cell.write(record.toByteArray(), 0, record.size());
        return cell.toByteArray();
    }

    /** SQLite varint for 0 <= v < 2^56: 7-bit groups, most significant first. */
    private static void varint(ByteArrayOutputStream out, long v) {
        int n = 1;
        while (n < 8 && (v >>> (7 * n)) != 0) {
            n++;
        }
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) ((v >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? b | 0x80 : b);
        }
    }
}
