/*
 * Holds one or more fixed-size values of one type (U8, S8, U16, S16, U32, S32, F32 or STRING<n>)
 * in a single big-endian byte array, with count giving how many values it holds. The constructors
 * either parse one text value or copy raw bytes. When they reject the input they leave count at 0,
 * and every later method treats count 0 as empty. The shift and AND methods treat the whole array
 * as one number and return new instances built through the byte constructor. format turns the
 * bytes back into comma-separated text, and toString, equals and hashCode all rely on that text.
 */
package app.device;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class DataValue {

	/**
	 * Number of values held in bytes; 0 marks a rejected or empty value, and isNumeric and format
	 * check it first.
	 */
	public int count = 0;
	public byte[] bytes;
	/**
	 * Upper-cased type name; it stays null when a constructor got a null type or value.
	 */
	public String type;


	//region initialization
	public DataValue(String type, String value) {
		this(type, value, StandardCharsets.ISO_8859_1.toString());
	}

	/**
	 * Every early return leaves count at 0, and an unknown type is still stored upper-cased, so
	 * check count rather than type to know whether parsing worked.
	 */
	public DataValue(String type, String value, String charset) {

		if(value == null) { return; }
		if(type == null) { return; }

		this.type = type.toUpperCase();
		if(!isValidType(this.type)) { return; }

		int size = sizeOf(this.type);
		// STRING<0> has size 0 and is rejected here.
		if(size == 0) { return; }

		if(this.type.matches("STRING<\\d+>")) {

			byte[] src = null;

			if(charset != null && !TextUtils.isEmpty(charset)) {
				try {
					// An unknown charset name is caught below and leaves src null, so the value is
					// rejected.
					src = value.getBytes(charset);
				} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			} else {
				src = value.getBytes(StandardCharsets.ISO_8859_1);
			}

			if(src == null) { return; }

			this.bytes = new byte[size];

			// we can only write up to <size> bytes and the last byte must be a 0
			System.arraycopy(src, 0, this.bytes, 0, Math.min(size, src.length));
			// Forcing the last byte to 0 keeps at most size-1 characters: STRING<4> with "hello"
			// stores h, e, l, 0, and shorter text is padded by the zeros of the new array.
			this.bytes[size - 1] = 0;
			this.count = 1;

		} else {

			try {

				switch (this.type) {

					case "U8":
					case "S8":
					case "U16":
					case "S16":
					case "U32":
					case "S32":

						bytes = new byte[size];

						// bytes is already allocated before parsing, so a non-integer such as
						// "1.5" leaves a zeroed array with count 0.
						long val = Long.parseLong(value);

						// Writes big-endian and keeps only the low bytes: U16 "258" gives 0x01
						// 0x02, S16 "-1" gives 0xFF 0xFF, and U8 "300" keeps 300 & 0xFF = 44.
						for(int i = 0; i < this.bytes.length; i++) {
							this.bytes[i] = (byte) (val >> (this.bytes.length - 1 - i) * 8);
						}

						break;

					case "F32":

						float v = Float.parseFloat(value);
						// ByteBuffer is big-endian by default, which matches the integer layout
						// above.
						bytes = ByteBuffer.allocate(4).putFloat(v).array();
						break;

					default:

						return ;
				}

				this.count = 1;

			} catch (NumberFormatException | ClassCastException e) { e.printStackTrace(); }
		}

	}

	public DataValue(String type, byte[] value) {

		if(value == null) { return; }
		if(type == null) { return; }

		this.type = type.toUpperCase();
		if(!isValidType(this.type)) { return; }

		int size = sizeOf(this.type);
		if(size == 0) { return; }
		// The array must hold whole values: six bytes give count 3 for U16 and are rejected for
		// U32. An empty array passes with count 0.
		if(value.length % size != 0) { return; }

		this.count = value.length / size;
		this.bytes = new byte[value.length];

		System.arraycopy(value, 0, this.bytes, 0, this.bytes.length);
	}

	/**
	 * The fixed names match in any case, but the STRING<n> form only matches in upper case, so
	 * "string<8>" gives 0 while "STRING<16>" gives 16.
	 */
	public static int sizeOf(String type) {

		if(type == null) {
			return 0;
		}

		switch (type.toUpperCase()) {

			case "F32": 	return 4;
			case "U8":
			case "S8": 		return 1;
			case "U16":
			case "S16": 	return 2;
			case "U32":
			case "S32": 	return 4;

			default:

				if(type.matches("STRING<\\d+>")) {
					return Integer.parseInt(type.replace("STRING<", "").replace(">", ""));
				}

				break;
		}

		return 0;
	}

	/**
	 * Same case rule as sizeOf; the constructors pass an upper-cased name, so lower-case STRING
	 * names are accepted there.
	 */
	public static boolean isValidType(String type) {

		if(type == null) {
			return false;
		}

		switch (type.toUpperCase()) {

			case "F32":
			case "U8":
			case "S8":
			case "U16":
			case "S16":
			case "U32":
			case "S32":

				return true;

			default:

				return type.matches("STRING<\\d+>");
		}
	}
	//endregion


	//region bitwise
	public DataValue shiftBitsUp(DataValue value) {

		// Moves every bit toward the end of the array by the shift amount, which for one
		// big-endian value is an unsigned right shift; values of count above 1 shift into each
		// other. A null, float, non-numeric or zero amount returns this unchanged.
		if(value == null) {
			return this;
		}

		// the shift amount must be a non-float numeric value
		if(!value.isNumeric() || value.type.equalsIgnoreCase("F32")) {
			return this;
		}

		// The amount is read back from the decimal text of the shift value.
		long v = Long.parseLong(value.format("0"));
		if(v == 0) {
			return this;
		}

		int byteOffset = (int) (v / 8);
		int bitOffset = (int) (v % 8);
		int overflowBits = 8 - bitOffset;
		// Keeps the top bitOffset bits carried in from the previous byte; with bitOffset 0 the
		// mask is (byte)(255 << 8) = 0, so nothing is carried.
		byte mask = (byte) (255 << overflowBits);

		int len = this.bytes.length;
		byte[] tmp = new byte[len];
		System.arraycopy(this.bytes, 0, tmp, 0, len);

		// Walks from the last byte down, so each source byte, at or before the target, is read
		// before it is overwritten. Example: 0x01 0x00 shifted by 1 becomes 0x00 0x80, that is 256
		// to 128.
		while(--len >= 0) {

			int src = len - byteOffset;

			if(src < 0) {
				tmp[len] = 0;
			} else {

				byte shifted = (byte) ((tmp[src] & 0xff) >>> bitOffset);

				if(--src >= 0) {
					shifted = (byte) (tmp[src] << overflowBits & mask | shifted);
				}

				tmp[len] = shifted;
			}
		}

		return new DataValue(this.type, tmp);
	}

	public DataValue shiftBitsDown(DataValue value) {

		// Mirror of shiftBitsUp: moves bits toward index 0, a left shift for one big-endian value,
		// and fills from the end with zeros.
		if(value == null) {
			return this;
		}

		// the shift amount must be a non-float numeric value
		if(!value.isNumeric() || value.type.equalsIgnoreCase("F32")) {
			return this;
		}

		long v = Long.parseLong(value.format("0"));
		if(v == 0) {
			return this;
		}

		int byteOffset = (int) (v / 8);
		int bitOffset = (int) (v % 8);
		// Keeps the low bitOffset bits, taken from the top of the next byte; bitOffset 0 gives
		// mask 0.
		byte mask = (byte) ((1 << bitOffset) - 1);

		int len = this.bytes.length;
		byte[] tmp = new byte[len];
		System.arraycopy(this.bytes, 0, tmp, 0, len);

		// Walks forward, so each source byte, at or after the target, is still unchanged when
		// read. Example: 0x00 0x80 shifted by 1 becomes 0x01 0x00, that is 128 to 256.
		for(int i = 0; i < len; i++) {

			if((i + byteOffset) >= len) {
				tmp[i] = 0;
			} else {

				tmp[i] = (byte) (tmp[i + byteOffset] << bitOffset);

				if(i + byteOffset + 1 < len) {
					// The byte is sign-extended before >>>, but the mask drops every bit above its
					// top bitOffset bits.
					tmp[i] = (byte) ((tmp[i + byteOffset + 1] >>> (8 - bitOffset)) & mask | tmp[i]);
				}
			}
		}

		return new DataValue(this.type, tmp);
	}

	public DataValue bitwiseAnd(DataValue value) {

		// Both must be non-empty numeric values of the same type, or this is returned unchanged;
		// their counts may still differ.
		if(!this.isNumeric() || !value.isNumeric()) {
			return this;
		}

		if(!this.type.equalsIgnoreCase(value.type)) {
			return this;
		}

		byte[] tmp = new byte[this.bytes.length];

		// Bytes are paired from the end, and where value is shorter the leading bytes become 0: U8
		// 0x0F 0xF0 AND U8 0xFF gives 0x00 0xF0.
		for(int i = 1; i <= tmp.length; i++) {

			if(i <= value.getBytes().length) {
				tmp[tmp.length - i] = (byte) (this.bytes[tmp.length - i] & value.getBytes()[value.getBytes().length - i]);
			} else {
				tmp[tmp.length - i] = 0;
			}
		}

		return new DataValue(this.type, tmp);
	}
	//endregion


	//region misc
	public byte[] getBytes() {
		// Replaces a null array with an empty one that the object keeps, so this never returns
		// null.
		if(this.bytes == null) {
			this.bytes = new byte[] { };
		}
		return bytes;
	}

	public boolean isNumeric() {

		if(this.count == 0) {
			return false;
		}

		if(this.type == null) {
			return false;
		}

		switch (this.type.toUpperCase()) {

			case "F32":
			case "U8":
			case "S8":
			case "U16":
			case "S16":
			case "U32":
			case "S32":

				return true;

			default:

				return false;
		}
	}
	//endregion


	//region overrides
	@Override
	public boolean equals(Object obj) {

		if(obj == null) {
			return false;
		}

		if(!(obj instanceof DataValue)) {
			return false;
		}

		// Equality is by formatted text, so U8 5 equals S32 5, and any two empty values match as
		// "no values".
		return this.toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		// Uses the same text as equals, so equal objects hash alike.
		return this.toString().hashCode();
	}

	public String format(String fallback) {

		if(this.count == 0) {
			return fallback;
		}

		StringBuilder sb = new StringBuilder();

		// Strings are always decoded as ISO-8859-1. This branch returns early, so the trailing
		// separator is removed only once.
		if(this.type.matches("STRING<\\d+>")) {

			int size = sizeOf(this.type);

			for(int i = 0; i < this.count; i++) {
				// trim() also removes each value's zero bytes at its end, because it drops every
				// char at or below U+0020.
				sb.append(new String(this.bytes, i * size, size, StandardCharsets.ISO_8859_1).trim());
				sb.append(", ");
			}

			// Drops the final ", " left by the loop; count is at least 1 here, so it is always
			// present.
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);

			return sb.toString().trim();

		} else {

			switch (this.type) {

				case "U8": {

					for (int i = 0; i < this.count; i++) {
						// Masking to 0..255 prints 0xFF as 255 rather than -1.
						sb.append((short)(this.bytes[i] & 0XFF));
						sb.append(", ");
					}
				}	break;

				case "S8": {

					// Size is 1, so iterating all bytes covers exactly count values.
					for (byte b : this.bytes) {
						sb.append(b);
						sb.append(", ");
					}
				}	break;

				case "U16": {

					byte[] tmp = new byte[2];

					for (int i = 0; i < this.count; i++) {

						System.arraycopy(this.bytes, i * 2, tmp, 0, 2);
						// & 0xFFFF turns the signed short into 0..65535.
						sb.append(ByteBuffer.wrap(tmp).getShort() & 0XFFFF);
						sb.append(", ");
					}
				}	break;

				case "S16": {

					byte[] tmp = new byte[2];

					for (int i = 0; i < this.count; i++) {

						System.arraycopy(this.bytes, i * 2, tmp, 0, 2);
						sb.append(ByteBuffer.wrap(tmp).getShort());
						sb.append(", ");
					}
				}	break;

				case "U32": {

					byte[] tmp = new byte[4];

					for (int i = 0; i < this.count; i++) {

						System.arraycopy(this.bytes, i * 4, tmp, 0, 4);
						// The long mask prints 0xFFFFFFFF as 4294967295.
						sb.append(ByteBuffer.wrap(tmp).getInt() & 0XFFFFFFFFL);
						sb.append(", ");
					}
				}	break;

				case "S32": {

					byte[] tmp = new byte[4];

					for (int i = 0; i < this.count; i++) {

						System.arraycopy(this.bytes, i * 4, tmp, 0, 4);
						sb.append(ByteBuffer.wrap(tmp).getInt());
						sb.append(", ");
					}
				}	break;

				case "F32": {

					byte[] tmp = new byte[4];

					float flval;
					String pat;
					// US symbols keep '.' as the decimal separator whatever the device locale.
					DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);

					for (int i = 0; i < this.count; i++) {

						System.arraycopy(this.bytes, i * 4, tmp, 0, 4);
						flval = ByteBuffer.wrap(tmp).getFloat();

						if(flval == 0) {
							sb.append("0, ");
						} else if (Math.abs(flval) < 0.001F) {
							pat = "0.###E0";
							DecimalFormat df = new DecimalFormat(pat, otherSymbols);
							sb.append(df.format(flval)).append(", ");
						} else if (Math.abs(flval) >= 0.001F && Math.abs(flval) < 1) {
							pat = "0.###";
							DecimalFormat df = new DecimalFormat(pat, otherSymbols);
							sb.append(df.format(flval)).append(", ");
						} else if(Math.abs(flval) >= 1 && Math.abs(flval) < 100000) {
							// Adds one decimal for each power of ten below 10000 that the value is
							// under, giving about six digits: 12.5 gets .#### and 50000 gets .#.
							pat = ".#";
							float v = 10000;
							while(Math.abs(flval) < v)
							{
								pat = pat + "#";
								v = v / 10;
							}
							DecimalFormat df = new DecimalFormat(pat, otherSymbols);
							sb.append(df.format(flval)).append(", ");
						}
						else {
							// From 100000 up, the exponent is a multiple of three, so 1500000
							// prints 1.5E6.
							pat = "###.###E0";
							DecimalFormat df = new DecimalFormat(pat, otherSymbols);
							sb.append(df.format(flval)).append(", ");
						}
					}
				}	break;

				// Reached only for an unknown type; the lone separator is removed below, which
				// gives an empty string.
				default: {
					sb.append(", ");
				}	break;
			}
		}

		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);


		return sb.toString();
	}

	@Override
	public String toString() {
		return format("no values");
	}
	//endregion
}
