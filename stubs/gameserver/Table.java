/*
 * The binary table the game and its server exchange as request and answer bodies, for the
 * game server's stand-in (GameServer): byte version 1, int count, then count x (UTF key, byte
 * type, value). Types: 1 byte, 2 int, 3 long, 4 short, 5 boolean, 6 UTF string, 7-11 arrays
 * of those (int n, n values), 12 String[] (int n, n UTF), 14 a nested table (int length, its
 * bytes), 15 a list of tables (int n, n x (int length, table bytes)); 16 carries no value.
 * Read values are Byte, Integer, Long, Short, Boolean, String, Byte[] .. Boolean[], String[],
 * Map (14) and List of Map (15), and the same classes are written back with their own types.
 */
package gameserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Table {

    private Table() {
    }

    /** Like the game's reader, a broken or unknown entry ends the table with what was read. */
    static Map<String, Object> read(byte[] data) {
        Map<String, Object> table = new LinkedHashMap<String, Object>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            in.readByte();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                int type = in.readByte();
                if (type == 16) {
                    continue;
                }
                table.put(key, readValue(in, type));
            }
        } catch (IOException e) {
            // a short or broken body: keep what was read
        }
        return table;
    }

    private static Object readValue(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return Byte.valueOf(in.readByte());
            case 2: return Integer.valueOf(in.readInt());
            case 3: return Long.valueOf(in.readLong());
            case 4: return Short.valueOf(in.readShort());
            case 5: return Boolean.valueOf(in.readBoolean());
            case 6: return in.readUTF();
            case 14: return read(readBlock(in));
            case 15: {
                int n = length(in);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < n; i++) {
                    list.add(read(readBlock(in)));
                }
                return list;
            }
            default:
                break;
        }
        if (type < 7 || type > 12) {
            throw new IOException("unknown type " + type);
        }
        int n = length(in);
        Object[] array;
        switch (type) {
            case 7: array = new Byte[n]; break;
            case 8: array = new Integer[n]; break;
            case 9: array = new Long[n]; break;
            case 10: array = new Short[n]; break;
            case 11: array = new Boolean[n]; break;
            default: array = new String[n]; break;
        }
        for (int i = 0; i < n; i++) {
            array[i] = readValue(in, type == 12 ? 6 : type - 6);
        }
        return array;
    }

    private static int length(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            throw new IOException("negative length");
        }
        return n;
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        byte[] block = new byte[length(in)];
        in.readFully(block);
        return block;
    }

    /** Null values are left out; a value of any other class is an error. */
    static byte[] write(Map<String, Object> table) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            int count = 0;
            for (Object value : table.values()) {
                if (value != null) {
                    count++;
                }
            }
            out.writeByte(1);
            out.writeInt(count);
            for (Map.Entry<String, Object> entry : table.entrySet()) {
                if (entry.getValue() != null) {
                    out.writeUTF(entry.getKey());
                    writeValue(out, entry.getValue());
                }
            }
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Map) {
            out.writeByte(14);
            byte[] block = write((Map<String, Object>) value);
            out.writeInt(block.length);
            out.write(block);
        } else if (value instanceof List) {
            out.writeByte(15);
            List<Map<String, Object>> list = (List<Map<String, Object>>) value;
            out.writeInt(list.size());
            for (Map<String, Object> item : list) {
                byte[] block = write(item);
                out.writeInt(block.length);
                out.write(block);
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            int type = array instanceof String[] ? 12 : typeOf(array.getClass().getComponentType()) + 6;
            out.writeByte(type);
            out.writeInt(array.length);
            for (Object item : array) {
                writeScalar(out, item);
            }
        } else {
            out.writeByte(typeOf(value.getClass()));
            writeScalar(out, value);
        }
    }

    private static int typeOf(Class<?> c) {
        if (c == Byte.class) return 1;
        if (c == Integer.class) return 2;
        if (c == Long.class) return 3;
        if (c == Short.class) return 4;
        if (c == Boolean.class) return 5;
        if (c == String.class) return 6;
        throw new IllegalArgumentException("no table type for " + c.getName());
    }

    private static void writeScalar(DataOutputStream out, Object value) throws IOException {
        switch (typeOf(value.getClass())) {
            case 1: out.writeByte(((Byte) value).byteValue()); break;
            case 2: out.writeInt(((Integer) value).intValue()); break;
            case 3: out.writeLong(((Long) value).longValue()); break;
            case 4: out.writeShort(((Short) value).shortValue()); break;
            case 5: out.writeBoolean(((Boolean) value).booleanValue()); break;
            default: out.writeUTF((String) value); break;
        }
    }
}
