/**
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
public final class Md5 {
   /**
    * Indexed by nibble value to give its lowercase hex digit.
    */
   private String hexDigits = "0123456789abcdef";

   /**
    * The MD5 F function: each bit comes from c where b is 1 and from d where b is 0.
    */
   private int ff(int a, int b, int c, int d, int word, int shift, int constant) {
      return this.step(~b & d | b & c, a, b, word, shift, constant);
   }

   /**
    * Emits the word's bytes from low to high, each as its high nibble and then its low nibble. For
    * example, 0x01020304 becomes "04030201", which gives the standard little-endian MD5 hex form.
    */
   private String toHex(int value) {
      String result = "";

      for(int i = 0; i <= 3; ++i) {
         result = (new StringBuffer(String.valueOf(result))).append("" + this.hexDigits.charAt(value >> (i << 3) + 4 & 15) + this.hexDigits.charAt(value >> (i << 3) & 15)).toString();
      }

      return result;
   }

   /**
    * The MD5 G function: each bit comes from b where d is 1 and from c where d is 0.
    */
   private int gg(int a, int b, int c, int d, int word, int shift, int constant) {
      return this.step(~d & c | b & d, a, b, word, shift, constant);
   }

   /**
    * The MD5 H function, the bitwise parity of b, c and d.
    */
   private int hh(int a, int b, int c, int d, int word, int shift, int constant) {
      return this.step(b ^ c ^ d, a, b, word, shift, constant);
   }

   private int ii(int a, int b, int c, int d, int word, int shift, int constant) {
      return this.step(c ^ (~d | b), a, b, word, shift, constant);
   }

   /**
    * One MD5 step: it adds a, the mixed value, the message word and the constant modulo 2^32,
    * rotates the sum left by shift, then adds b. Callers pass the rotated register roles, so the
    * result becomes the new value in a's position.
    */
   private int step(int mixed, int a, int b, int word, int shift, int constant) {
      a = add32(add32(a, mixed), add32(word, constant));
      return add32(a >>> 32 - shift | a << shift, b);
   }

   // 32-bit addition done on the low 31 bits with the sign bits xored back in
   private static int add32(int first, int second) {
      // Bit 31 of a sum is the XOR of both sign bits and the carry from the low 31 bits, and any
      // carry out of bit 31 is dropped. For example, add32(-1, 1) gives 0x80000000 from the low
      // parts, and XOR with -1's sign bit yields 0.
      return (first & Integer.MAX_VALUE) + (Integer.MAX_VALUE & second) ^ first & Integer.MIN_VALUE ^ second & Integer.MIN_VALUE;
   }

   /**
    * The UTF-8 encoding is taken first, so the digest is over bytes, not chars; an unsupported
    * encoding throws.
    */
   public final String digest(String input) throws java.io.UnsupportedEncodingException {
      byte[] bytes = input.getBytes("UTF-8");
      // Makes room for the message, the 0x80 padding byte and the 8-byte length in 64-byte blocks.
      // Up to 55 bytes fit in one block, while 56 need two.
      int blocks = (bytes.length + 8 >> 6) + 1;
      // Sixteen 32-bit words per block; "abc" gives one block of 16 words, with the padding byte
      // landing in the top byte of word 0.
      int[] words = new int[blocks << 4];

      int i;
      for(i = 0; i < blocks << 4; ++i) {
         words[i] = 0;
      }

      int length;
      for(length = 0; length < bytes.length; ++length) {
         // Packs bytes little-endian, four per word.
         words[length >> 2] |= (bytes[length] & 255) << length % 4 * 8;
      }

      // Places the padding byte right after the last byte; length equals bytes.length here.
      words[length >> 2] |= 128 << length % 4 * 8;
      // Stores the message length in bits in the low half of the 64-bit length field; the last
      // word holds the high half and stays 0.
      words[(blocks << 4) - 2] = bytes.length << 3;
      // The four standard MD5 starting register values.
      int a = 1732584193;
      int b = -271733879;
      int c = -1732584194;
      int d = 271733878;

      // r0..r7 hold the rotating results of the 64 steps of each block
      for(i = 0; i < words.length; i += 16) {
         int r0 = this.ff(a, b, c, d, words[i], 7, -680876936);
         int r1 = this.ff(d, r0, b, c, words[i + 1], 12, -389564586);
         int r2 = this.ff(c, r1, r0, b, words[i + 2], 17, 606105819);
         int r3 = this.ff(b, r2, r1, r0, words[i + 3], 22, -1044525330);
         int r4 = this.ff(r0, r3, r2, r1, words[i + 4], 7, -176418897);
         int r5 = this.ff(r1, r4, r3, r2, words[i + 5], 12, 1200080426);
         int r6 = this.ff(r2, r5, r4, r3, words[i + 6], 17, -1473231341);
         int r7 = this.ff(r3, r6, r5, r4, words[i + 7], 22, -45705983);
         r0 = this.ff(r4, r7, r6, r5, words[i + 8], 7, 1770035416);
         r1 = this.ff(r5, r0, r7, r6, words[i + 9], 12, -1958414417);
         r2 = this.ff(r6, r1, r0, r7, words[i + 10], 17, -42063);
         r3 = this.ff(r7, r2, r1, r0, words[i + 11], 22, -1990404162);
         r4 = this.ff(r0, r3, r2, r1, words[i + 12], 7, 1804603682);
         r5 = this.ff(r1, r4, r3, r2, words[i + 13], 12, -40341101);
         r6 = this.ff(r2, r5, r4, r3, words[i + 14], 17, -1502002290);
         r7 = this.ff(r3, r6, r5, r4, words[i + 15], 22, 1236535329);
         // The second round takes words in the order (1 + 5k) mod 16 and uses shifts 5, 9, 14 and
         // 20.
         r0 = this.gg(r4, r7, r6, r5, words[i + 1], 5, -165796510);
         r1 = this.gg(r5, r0, r7, r6, words[i + 6], 9, -1069501632);
         r2 = this.gg(r6, r1, r0, r7, words[i + 11], 14, 643717713);
         r3 = this.gg(r7, r2, r1, r0, words[i], 20, -373897302);
         r4 = this.gg(r0, r3, r2, r1, words[i + 5], 5, -701558691);
         r5 = this.gg(r1, r4, r3, r2, words[i + 10], 9, 38016083);
         r6 = this.gg(r2, r5, r4, r3, words[i + 15], 14, -660478335);
         r7 = this.gg(r3, r6, r5, r4, words[i + 4], 20, -405537848);
         r0 = this.gg(r4, r7, r6, r5, words[i + 9], 5, 568446438);
         r1 = this.gg(r5, r0, r7, r6, words[i + 14], 9, -1019803690);
         r2 = this.gg(r6, r1, r0, r7, words[i + 3], 14, -187363961);
         r3 = this.gg(r7, r2, r1, r0, words[i + 8], 20, 1163531501);
         r4 = this.gg(r0, r3, r2, r1, words[i + 13], 5, -1444681467);
         r5 = this.gg(r1, r4, r3, r2, words[i + 2], 9, -51403784);
         r6 = this.gg(r2, r5, r4, r3, words[i + 7], 14, 1735328473);
         r7 = this.gg(r3, r6, r5, r4, words[i + 12], 20, -1926607734);
         // The third round takes words in the order (5 + 3k) mod 16 and uses shifts 4, 11, 16 and
         // 23.
         r0 = this.hh(r4, r7, r6, r5, words[i + 5], 4, -378558);
         r1 = this.hh(r5, r0, r7, r6, words[i + 8], 11, -2022574463);
         r2 = this.hh(r6, r1, r0, r7, words[i + 11], 16, 1839030562);
         r3 = this.hh(r7, r2, r1, r0, words[i + 14], 23, -35309556);
         r4 = this.hh(r0, r3, r2, r1, words[i + 1], 4, -1530992060);
         r5 = this.hh(r1, r4, r3, r2, words[i + 4], 11, 1272893353);
         r6 = this.hh(r2, r5, r4, r3, words[i + 7], 16, -155497632);
         r7 = this.hh(r3, r6, r5, r4, words[i + 10], 23, -1094730640);
         r0 = this.hh(r4, r7, r6, r5, words[i + 13], 4, 681279174);
         r1 = this.hh(r5, r0, r7, r6, words[i], 11, -358537222);
         r2 = this.hh(r6, r1, r0, r7, words[i + 3], 16, -722521979);
         r3 = this.hh(r7, r2, r1, r0, words[i + 6], 23, 76029189);
         r4 = this.hh(r0, r3, r2, r1, words[i + 9], 4, -640364487);
         r5 = this.hh(r1, r4, r3, r2, words[i + 12], 11, -421815835);
         r6 = this.hh(r2, r5, r4, r3, words[i + 15], 16, 530742520);
         r7 = this.hh(r3, r6, r5, r4, words[i + 2], 23, -995338651);
         // The fourth round takes words in the order 7k mod 16 and uses shifts 6, 10, 15 and 21.
         r0 = this.ii(r4, r7, r6, r5, words[i], 6, -198630844);
         r1 = this.ii(r5, r0, r7, r6, words[i + 7], 10, 1126891415);
         r2 = this.ii(r6, r1, r0, r7, words[i + 14], 15, -1416354905);
         r3 = this.ii(r7, r2, r1, r0, words[i + 5], 21, -57434055);
         r4 = this.ii(r0, r3, r2, r1, words[i + 12], 6, 1700485571);
         r5 = this.ii(r1, r4, r3, r2, words[i + 3], 10, -1894986606);
         r6 = this.ii(r2, r5, r4, r3, words[i + 10], 15, -1051523);
         r7 = this.ii(r3, r6, r5, r4, words[i + 1], 21, -2054922799);
         r0 = this.ii(r4, r7, r6, r5, words[i + 8], 6, 1873313359);
         r1 = this.ii(r5, r0, r7, r6, words[i + 15], 10, -30611744);
         r2 = this.ii(r6, r1, r0, r7, words[i + 6], 15, -1560198380);
         r3 = this.ii(r7, r2, r1, r0, words[i + 13], 21, 1309151649);
         r4 = this.ii(r0, r3, r2, r1, words[i + 4], 6, -145523070);
         r5 = this.ii(r1, r4, r3, r2, words[i + 11], 10, -1120210379);
         r6 = this.ii(r2, r5, r4, r3, words[i + 2], 15, 718787259);
         r7 = this.ii(r3, r6, r5, r4, words[i + 9], 21, -343485551);
         // After the last step, r4, r7, r6 and r5 hold the a, b, c and d positions; each is added
         // into the running state for the next block.
         a = add32(r4, a);
         b = add32(r7, b);
         c = add32(r6, c);
         d = add32(r5, d);
      }

      // Four words of eight hex characters each give the 32-character digest.
      return new StringBuffer(String.valueOf(this.toHex(a)))
        .append(this.toHex(b))
        .append(this.toHex(c))
        .append(this.toHex(d))
        .toString();
   }
}
