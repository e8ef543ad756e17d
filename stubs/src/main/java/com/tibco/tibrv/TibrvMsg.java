/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A self-describing message: an ordered list of typed fields, with send and reply subjects. Field data are
 * Java values (type codes: 1 msg, 3 datetime as java.util.Date, 7 opaque byte[], 8 string, 9 bool, 14-21
 * integers, 24-25 floats, 34-45 numeric arrays, 47 xml, 48 string array, 49 msg array, 128-255 user types).
 */
public class TibrvMsg {

	public static final String DEFAULT_ENCODING = "ISO8859_1";

	private static String stringEncoding = DEFAULT_ENCODING;

	private final List<TibrvMsgField> fields = new ArrayList<TibrvMsgField>();
	private String sendSubject;
	private String replySubject;

	public TibrvMsg() {
	}

	/** Rebuilds a message from the bytes of {@link #getAsBytes()}. */
	public TibrvMsg(byte[] bytes) throws TibrvException {
		try {
			read(new DataInputStream(new ByteArrayInputStream(bytes)), this);
		} catch (IOException e) {
			throw new TibrvException("malformed message bytes", e);
		}
	}

	public static String getStringEncoding() {
		return stringEncoding;
	}

	public static void setStringEncoding(String encoding) throws java.io.UnsupportedEncodingException {
		if (encoding == null || !Charset.isSupported(encoding)) {
			throw new java.io.UnsupportedEncodingException(encoding);
		}
		stringEncoding = encoding;
	}

	private static final String[][] TYPE_NAMES = { { "1", "msg" }, { "3", "datetime" }, { "7", "opaque" },
			{ "8", "string" }, { "9", "bool" }, { "14", "i8" }, { "15", "u8" }, { "16", "i16" }, { "17", "u16" },
			{ "18", "i32" }, { "19", "u32" }, { "20", "i64" }, { "21", "u64" }, { "24", "f32" }, { "25", "f64" },
			{ "26", "ipport16" }, { "27", "ipaddr32" }, { "34", "i8array" }, { "35", "u8array" },
			{ "36", "i16array" }, { "37", "u16array" }, { "38", "i32array" }, { "39", "u32array" },
			{ "40", "i64array" }, { "41", "u64array" }, { "44", "f32array" }, { "45", "f64array" },
			{ "47", "xml" }, { "48", "stringarray" }, { "49", "msgarray" } };

	/** The display name of a type code. */
	public static String getTypeName(short type) {
		for (String[] entry : TYPE_NAMES) {
			if (Short.parseShort(entry[0]) == type) {
				return entry[1];
			}
		}
		if (type >= 128 && type <= 255) {
			return "user" + type;
		}
		return "type" + type;
	}

	/** The type code a Java value is sent with when none is given. */
	public static short getDefaultType(Object data) {
		if (data instanceof TibrvMsg) return 1;
		if (data instanceof Date) return 3;
		if (data instanceof byte[]) return 7;
		if (data instanceof String) return 8;
		if (data instanceof Boolean) return 9;
		if (data instanceof Byte) return 14;
		if (data instanceof Short) return 16;
		if (data instanceof Integer) return 18;
		if (data instanceof Long) return 20;
		if (data instanceof BigInteger) return 21;
		if (data instanceof Float) return 24;
		if (data instanceof Double) return 25;
		if (data instanceof short[]) return 36;
		if (data instanceof int[]) return 38;
		if (data instanceof long[]) return 40;
		if (data instanceof float[]) return 44;
		if (data instanceof double[]) return 45;
		if (data instanceof TibrvXml) return 47;
		if (data instanceof String[]) return 48;
		if (data instanceof TibrvMsg[]) return 49;
		return 8;
	}

	public String getSendSubject() {
		return sendSubject;
	}

	public void setSendSubject(String subject) throws TibrvException {
		sendSubject = checkSubject(subject, true, "send");
	}

	public String getReplySubject() {
		return replySubject;
	}

	public void setReplySubject(String subject) throws TibrvException {
		replySubject = checkSubject(subject, false, "reply");
	}

	/** The subject if it is null or valid (with wildcards only where allowed), else the error. */
	private static String checkSubject(String subject, boolean wildcards, String kind) throws TibrvException {
		if (subject != null && !TibrvBus.isValidSubject(subject, wildcards)) {
			throw new TibrvException("invalid " + kind + " subject: " + subject);
		}
		return subject;
	}

	public void add(String name, Object data) throws TibrvException {
		add(name, data, getDefaultType(data));
	}

	public void add(String name, Object data, short type) throws TibrvException {
		addField(new TibrvMsgField(name, data, type));
	}

	public void addField(TibrvMsgField field) throws TibrvException {
		if (field == null) {
			throw new TibrvException("field is null");
		}
		fields.add(new TibrvMsgField(field.name, field.data, field.type, field.id));
	}

	public int getNumFields() {
		return fields.size();
	}

	public TibrvMsgField getFieldByIndex(int index) throws TibrvException {
		if (index < 0 || index >= fields.size()) {
			throw new TibrvException("no field at index " + index);
		}
		return fields.get(index);
	}

	/** The first field of the name, or null. */
	public TibrvMsgField getField(String name) throws TibrvException {
		return getField(name, 0);
	}

	/** The field of the id if the id is not 0, else the first field of the name; null if none. */
	public TibrvMsgField getField(String name, int id) throws TibrvException {
		for (TibrvMsgField field : fields) {
			if (id != 0 ? field.id == id : equal(field.name, name)) {
				return field;
			}
		}
		return null;
	}

	/** The data of the first field of the name, or null. */
	public Object get(String name) throws TibrvException {
		TibrvMsgField field = getField(name);
		return field == null ? null : field.data;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null || b.isEmpty() : a.equals(b) || (a.isEmpty() && b == null);
	}

	/** The message in its wire form, from which {@link #TibrvMsg(byte[])} rebuilds it. */
	public byte[] getAsBytes() throws TibrvException {
		// Unlike Rendezvous, whose getAsBytes gives its standard wire format that other Rendezvous
		// programs can read, this stub writes its own layout: the send and reply subjects, then
		// each field's name, id, type and a value tagged by its Java class. Only this stub's
		// byte-array constructor reads these bytes back.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			write(new DataOutputStream(bytes), this);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new TibrvException("cannot encode message", e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (TibrvMsgField field : fields) {
			if (sb.length() > 1) {
				sb.append(' ');
			}
			sb.append(field.name == null ? "" : field.name).append('=').append(format(field.data));
		}
		return sb.append('}').toString();
	}

	static String format(Object data) {
		if (data == null) return "null";
		if (data instanceof String) return "\"" + data + "\"";
		if (data instanceof byte[]) return "[" + ((byte[]) data).length + " opaque bytes]";
		if (data instanceof short[]) return Arrays.toString((short[]) data);
		if (data instanceof int[]) return Arrays.toString((int[]) data);
		if (data instanceof long[]) return Arrays.toString((long[]) data);
		if (data instanceof float[]) return Arrays.toString((float[]) data);
		if (data instanceof double[]) return Arrays.toString((double[]) data);
		if (data instanceof Object[]) return Arrays.deepToString((Object[]) data);
		return data.toString();
	}

	// ---- wire form: subjects, then per field name, id, type and a tagged value ----

	private static void write(DataOutputStream out, TibrvMsg msg) throws IOException {
		writeString(out, msg.sendSubject);
		writeString(out, msg.replySubject);
		out.writeInt(msg.fields.size());
		for (TibrvMsgField field : msg.fields) {
			writeString(out, field.name);
			out.writeInt(field.id);
			out.writeShort(field.type);
			writeValue(out, field.data);
		}
	}

	private static void read(DataInputStream in, TibrvMsg msg) throws IOException {
		msg.sendSubject = readString(in);
		msg.replySubject = readString(in);
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			String name = readString(in);
			int id = in.readInt();
			short type = in.readShort();
			msg.fields.add(new TibrvMsgField(name, readValue(in), type, id));
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
		} else {
			byte[] b = s.getBytes(stringEncoding);
			out.writeInt(b.length);
			out.write(b);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0) {
			return null;
		}
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, stringEncoding);
	}

	private static void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v == null) { out.writeByte(0); }
		else if (v instanceof TibrvMsg) { out.writeByte(1); write(out, (TibrvMsg) v); }
		else if (v instanceof Date) { out.writeByte(3); out.writeLong(((Date) v).getTime()); }
		else if (v instanceof byte[]) { out.writeByte(7); out.writeInt(((byte[]) v).length); out.write((byte[]) v); }
		else if (v instanceof String) { out.writeByte(8); writeString(out, (String) v); }
		else if (v instanceof Boolean) { out.writeByte(9); out.writeBoolean((Boolean) v); }
		else if (v instanceof Byte) { out.writeByte(14); out.writeByte((Byte) v); }
		else if (v instanceof Short) { out.writeByte(16); out.writeShort((Short) v); }
		else if (v instanceof Integer) { out.writeByte(18); out.writeInt((Integer) v); }
		else if (v instanceof Long) { out.writeByte(20); out.writeLong((Long) v); }
		else if (v instanceof BigInteger) { out.writeByte(21); writeString(out, v.toString()); }
		else if (v instanceof Float) { out.writeByte(24); out.writeFloat((Float) v); }
		else if (v instanceof Double) { out.writeByte(25); out.writeDouble((Double) v); }
		else if (v instanceof short[]) { short[] a = (short[]) v; out.writeByte(36); out.writeInt(a.length); for (short x : a) out.writeShort(x); }
		else if (v instanceof int[]) { int[] a = (int[]) v; out.writeByte(38); out.writeInt(a.length); for (int x : a) out.writeInt(x); }
		else if (v instanceof long[]) { long[] a = (long[]) v; out.writeByte(40); out.writeInt(a.length); for (long x : a) out.writeLong(x); }
		else if (v instanceof float[]) { float[] a = (float[]) v; out.writeByte(44); out.writeInt(a.length); for (float x : a) out.writeFloat(x); }
		else if (v instanceof double[]) { double[] a = (double[]) v; out.writeByte(45); out.writeInt(a.length); for (double x : a) out.writeDouble(x); }
		else if (v instanceof TibrvXml) { byte[] b = ((TibrvXml) v).getBytes(); out.writeByte(47); out.writeInt(b.length); out.write(b); }
		else if (v instanceof String[]) { String[] a = (String[]) v; out.writeByte(48); out.writeInt(a.length); for (String x : a) writeString(out, x); }
		else if (v instanceof TibrvMsg[]) { TibrvMsg[] a = (TibrvMsg[]) v; out.writeByte(49); out.writeInt(a.length); for (TibrvMsg x : a) write(out, x); }
		else { out.writeByte(8); writeString(out, v.toString()); }
	}

	private static Object readValue(DataInputStream in) throws IOException {
		int tag = in.readByte();
		int n;
		switch (tag) {
		case 0: return null;
		case 1: { TibrvMsg m = new TibrvMsg(); read(in, m); return m; }
		case 3: return new Date(in.readLong());
		case 7: { byte[] b = new byte[in.readInt()]; in.readFully(b); return b; }
		case 8: return readString(in);
		case 9: return in.readBoolean();
		case 14: return in.readByte();
		case 16: return in.readShort();
		case 18: return in.readInt();
		case 20: return in.readLong();
		// A u64 (BigInteger) value is carried as its decimal text here, where Rendezvous encodes
		// it as a binary 64-bit integer.
		case 21: return new BigInteger(readString(in));
		case 24: return in.readFloat();
		case 25: return in.readDouble();
		case 36: { short[] a = new short[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readShort(); return a; }
		case 38: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
		case 40: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
		case 44: { float[] a = new float[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readFloat(); return a; }
		case 45: { double[] a = new double[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readDouble(); return a; }
		case 47: { byte[] b = new byte[in.readInt()]; in.readFully(b); return new TibrvXml(b); }
		case 48: { n = in.readInt(); String[] a = new String[n]; for (int i = 0; i < n; i++) a[i] = readString(in); return a; }
		case 49: { n = in.readInt(); TibrvMsg[] a = new TibrvMsg[n]; for (int i = 0; i < n; i++) { a[i] = new TibrvMsg(); read(in, a[i]); } return a; }
		default: throw new IOException("unknown value tag " + tag);
		}
	}
}
