import javax.microedition.rms.RecordStore;

/**
 * Static helper around one open record store. Ids are the record store's own: GameView's records 1
 * to 15, written in place with setRecord. Id 0 stands for the store as a whole, so isEmpty(0) is
 * true only while the store holds no record, and createRecords runs once. Ints are stored as 4
 * big-endian bytes, shorts as 2. A record that is missing or empty reads as null (arrays) or 0.
 */
public final class SaveStore {

	static RecordStore store;

	static byte[] buffer;

	static void open(String name, boolean create) {
		try {
			store = RecordStore.openRecordStore(name, create);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		store = null;
	}

	static boolean isEmpty(int id) {
		try {
			return id == 0 ? store.getNumRecords() == 0 : store.getRecordSize(id) == 0;
		} catch (Exception e) {
			return true;
		}
	}

	static void createRecords(int count) {
		try {
			for (int i = 0; i < count; i++) {
				store.addRecord(null, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void writeBytes(byte[] data, int id) {
		try {
			store.setRecord(id, data, 0, data == null ? 0 : data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static byte[] readBytes(int id) {
		try {
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	static void writeByte(byte value, int id) {
		writeBytes(new byte[] { value }, id);
	}

	static byte readByte(int id) {
		byte[] data = readBytes(id);
		return data == null ? 0 : data[0];
	}

	static void writeInts(int[] values, int id) {
		buffer = new byte[values.length << 2];
		for (int i = 0; i < values.length; i++) {
			buffer[i << 2] = (byte) (values[i] >> 24);
			buffer[(i << 2) + 1] = (byte) (values[i] >> 16);
			buffer[(i << 2) + 2] = (byte) (values[i] >> 8);
			buffer[(i << 2) + 3] = (byte) values[i];
		}
		writeBytes(buffer, id);
	}

	static int[] readInts(int id, int count) {
		byte[] data = readBytes(id);
		if (data == null) {
			return null;
		}
		int[] values = new int[count];
		for (int i = 0; i < count && (i << 2) + 3 < data.length; i++) {
			values[i] = (data[i << 2] << 24) | ((data[(i << 2) + 1] & 255) << 16)
					| ((data[(i << 2) + 2] & 255) << 8) | (data[(i << 2) + 3] & 255);
		}
		return values;
	}

	/** Reads the 4-byte ints that saveGame packs into a byte record itself. */
	static int[] readPackedInts(int id, int count) {
		return readInts(id, count);
	}

	static int readInt(int id) {
		int[] values = readInts(id, 1);
		return values == null ? 0 : values[0];
	}

	static void writeShorts(short[] values, int id) {
		buffer = new byte[values.length << 1];
		for (int i = 0; i < values.length; i++) {
			buffer[i << 1] = (byte) (values[i] >> 8);
			buffer[(i << 1) + 1] = (byte) values[i];
		}
		writeBytes(buffer, id);
	}

	static short[] readShorts(int id, int count) {
		byte[] data = readBytes(id);
		if (data == null) {
			return null;
		}
		short[] values = new short[count];
		for (int i = 0; i < count && (i << 1) + 1 < data.length; i++) {
			values[i] = (short) ((data[i << 1] << 8) | (data[(i << 1) + 1] & 255));
		}
		return values;
	}
}
