/*
 * Packs a record's kind, code, level and three-character labels into bytes, and unpacks them
 * again. Byte 0 is the kind, bytes 1 and 2 are the code, byte 3 is the level and byte 4 is the
 * label count, followed by three bytes per label.
 */
package app.codec;

public class PackedRecord {
    public int kind;
    public int code;
    public int level;
    public String[] labels;

    public PackedRecord(int kind, int code, int level, String[] labels) {
        this.kind = kind;
        this.code = code;
        this.labels = labels;
        this.level = level;
    }

    public PackedRecord(byte[] array) {
        kind = array[0];
        // The low byte comes first and the high byte is masked to bits 8 to 15, so the code is
        // unsigned; the bytes 0x34 then 0x12 give 0x1234, which is 4660.
        code = (array[1] & 0xff) + ((array[2] << 8) & 0xff00);
        this.level = array[3];
        byte length = array[4];
        labels = new String[length];
        for (int i = 0; i < length; i++) {
            labels[i] = new String(new char[]{(char) array[5 + 3 * i], (char) array[6 + 3 * i], (char) array[7 + 3 * i]});
        }
    }

    public byte[] toBytes() {
        byte[] result = new byte[5 + labels.length * 3];
        result[0] = (byte) kind;
        result[1] = (byte) (code & 0x00ff);
        result[2] = (byte) ((code & 0xff00) >> 8);
        result[3] = (byte) level;
        result[4] = (byte) labels.length;
        for (int i = 0; i < labels.length; i++) {
            // Only each label's first three characters are written, each cut to its low eight
            // bits; a shorter label throws StringIndexOutOfBoundsException.
            result[5 + i * 3] = (byte) labels[i].charAt(0);
            result[6 + i * 3] = (byte) labels[i].charAt(1);
            result[7 + i * 3] = (byte) labels[i].charAt(2);
        }
        return result;
    }
}
