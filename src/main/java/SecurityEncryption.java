/**
 * XORs each byte of the text with the password's bytes, cycling the password; byte 5 of the text
 * with a 3-character password uses password byte 2.
 */
public class SecurityEncryption {
    public String translate(String plainText, String password) {
        int textLength = plainText.length();
        byte[] plainTextBytes = plainText.getBytes();
        byte[] newTextBytes = new byte[textLength];
        int passwordLength = password.length();
        byte[] passwordBytes = password.getBytes();
        for (int i=0; i<textLength; i++) {
            byte b = plainTextBytes[i];
            byte p = passwordBytes[i % passwordLength];
            b = (byte)(b ^ p);
            newTextBytes[i] = b;
        }
        return new String(newTextBytes);
    }
}
