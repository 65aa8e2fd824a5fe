package utils;

/**
 * Key bytes as lower-case hex, so a key can travel in a URL query and sit in SQLite.
 */
public class EncryptUtil {

    private static final String DIGITS = "0123456789abcdef";

    public static String getStringFromByteArray(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(DIGITS.charAt((b >> 4) & 0xf)).append(DIGITS.charAt(b & 0xf));
        }
        return builder.toString();
    }

    public static byte[] getByteArrayFromString(String string) {
        byte[] bytes = new byte[string.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(string.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
