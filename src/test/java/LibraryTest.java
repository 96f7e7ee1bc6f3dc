import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;

import org.junit.Test;

/** The library classes that no screen reaches: Md5 and IdeaCipher. */
public class LibraryTest {

	private static String md5(String text) throws Exception {
		StringBuffer hex = new StringBuffer();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(Integer.toHexString((b & 255) | 256).substring(1));
		}
		return hex.toString();
	}

	@Test
	public void md5MatchesTheJdkAcrossTheBlockBoundary() throws Exception {
		// Chinese text is hashed as its UTF-8 bytes.
		String[] inputs = { "", "abc", "message digest", "\u65a9\u5996\u4f0f\u9b54", "1234567890123456789012345678901234567890123456789012345",
				"12345678901234567890123456789012345678901234567890123456",
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890" };
		for (String input : inputs) {
			assertEquals(input, md5(input), new Md5().digest(input));
		}
	}

	@Test
	public void ideaDecryptsThePublishedVector() {
		// Key 0001 0002 ... 0008, plaintext 0000 0001 0002 0003, ciphertext 11FB ED2B 0198 6DE5.
		IdeaCipher cipher = new IdeaCipher();
		cipher.setKey("\u0000\u0001\u0000\u0002\u0000\u0003\u0000\u0004\u0000\u0005\u0000\u0006\u0000\u0007\u0000\u0008");
		String plain = cipher.decrypt("11FBED2B01986DE5");
		assertTrue(plain.startsWith("\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003"));
	}

	@Test
	public void ideaGivesEmptyTextForOddLengthInput() {
		IdeaCipher cipher = new IdeaCipher();
		cipher.setKey("0123456789abcdef");
		assertEquals("", cipher.decrypt("11FBED2B01986DE"));
	}
}
