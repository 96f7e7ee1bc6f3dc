/*
 * Parses brace-delimited text into Java arrays in two ways. readStringArrayTable reads a whole
 * resource as UTF-8 and collects quoted strings into rows, one row per inner closing brace. The
 * instance readers stream characters from the wrapped input, skip to the first '{', and let
 * parseGroup recurse through nested groups: a group of plain integers becomes a short[] and any
 * other group becomes a Vector. readShortArray2 and readShortArray3 then cast those Vectors into
 * two- or three-level arrays. The fields current and lastBrace carry the parser's position across
 * the recursive calls, and errors in the instance readers print a stack trace and return what was
 * built so far, or null.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public final class ShortTableReader extends InputStreamReader {
   /**
    * The last '{' or '}' seen before the character now being handled; it decides whether a closing
    * group becomes a short[].
    */
   private char lastBrace;
   /**
    * The character most recently read, shared by parseGroup and the calls it recurses into.
    */
   private char current;

   public ShortTableReader(InputStream stream) {
      super(stream);
      this.lastBrace = 123;
      this.current = 0;
   }

   private static int sizeOf(Object vector) {
      return ((Vector)vector).size();
   }

   /**
    * Discards everything up to and including the first '{', so text before the table is ignored.
    */
   private Object readRootGroup(boolean flag) throws IOException {
      this.current = 0;
      this.current = (char)this.read();
      this.lastBrace = 123;

      while(this.current != 123) {
         this.current = (char)this.read();
      }

      return this.parseGroup();
   }

   private static Object elementOf(Object vector, int index) {
      return ((Vector)vector).elementAt(index);
   }

   /**
    * Reads the stream to its end and decodes the bytes as UTF-8; a decoding failure returns null,
    * and the stream is closed either way.
    */
   private static String readFile(String path) throws IOException {
      InputStream stream = MIDPHelper.d((new Object()).getClass(), path);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      try {
         int read;
         while((read = stream.read()) != -1) {
            buffer.write(read);
         }

         return new String(buffer.toByteArray(), "UTF-8");
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         stream.close();
      }
   }

   /**
    * A minus sign counts as part of a number so parseGroup can see the sign.
    */
   private static boolean isNumberChar(char c) {
      return Character.isDigit(c) || c == '-';
   }

   private static boolean isOpenBrace(char c) {
      return c == 123;
   }

   public static String[][] readStringArrayTable(String path) throws IOException {
      String text = readFile(path).trim();
      int closeCount = 0;

      int i;
      for(i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == 125) {
            ++closeCount;
         }
      }

      // one row per closing brace, the outermost brace excluded
      Vector[] rows = new Vector[closeCount - 1];

      for(i = 0; i < rows.length; ++i) {
         rows[i] = new Vector();
      }

      int start = text.indexOf(34) + 1;
      int row = 0;

      while(start < text.length()) {
         int end = text.indexOf(34, start);
         String cell = text.substring(start, end).trim();
         rows[row].addElement(cell);
         // A closing quote must be followed directly by a separator or '}'. When the character
         // three past the quote is a newline, as with a comma then CR LF, two more characters are
         // skipped to reach the next cell.
         if (text.charAt(end + 1) != 125) {
            if (end + 3 < text.length() && text.charAt(end + 3) == '\n') {
               start = end + 5;
               continue;
            }

            start = end + 3;
            continue;
         }

         ++row;
         end = text.indexOf(34, end + 1);
         // With no further quote, start moves past the end and the loop stops.
         if (end == -1) {
            start = text.length() + 1;
         } else {
            start = end + 1;
         }
      }

      String[][] table = new String[closeCount - 1][];

      for(i = 0; i < rows.length; ++i) {
         table[i] = new String[rows[i].size()];
         rows[i].copyInto(table[i]);
      }

      return table;
   }

   private static boolean isCloseBrace(char c) {
      return c == 125;
   }

   // Parses one brace group: a group holding only numbers becomes a short[], otherwise a Vector of nested groups
   private Object parseGroup() throws IOException {
      int index = 0;
      Vector items = new Vector();
      boolean inNumber = false;
      int sign = 1;
      int value = 0;

      while(true) {
         // lastBrace keeps the last brace seen before this read, so at a '}' it tells whether the
         // group held any nested group.
         if (isCloseBrace(this.current) || isOpenBrace(this.current)) {
            this.lastBrace = this.current;
         }

         this.current = (char)this.read();
         if (!isNumberChar(this.current)) {
            if (inNumber) {
               // A number ends at the first character that is neither a digit nor '-', and is
               // stored wrapped in a Slot.
               items.addElement(new Slot(this, value));
            }

            inNumber = false;
         }

         char c = this.current;
         // Both the ASCII comma and the full-width comma separate numbers.
         if (c == ',' || c == '\uff0c' || isCloseBrace(this.current)) {
            sign = 1;
            value = 0;
         }

         if (isNumberChar(this.current)) {
            if (this.current != '-') {
               // The sign is applied to each digit as it arrives, so for "-12" value goes -1, then
               // -12.
               value = Character.digit(this.current, 10) * sign + value * 10;
               inNumber = true;
            } else {
               sign = -1;
            }
         }

         if (isOpenBrace(this.current)) {
            // The nested group's short[] or Vector becomes one item of this group, and current is
            // left on its '}'.
            items.addElement(this.parseGroup());
            continue;
         }

         if (isCloseBrace(this.current)) {
            Object result;
            // If no nested group closed inside this one, the items are all numbers: {1,2} gives
            // short[]{1,2}, while {{1},{2,3}} gives a Vector of two short[]. The cast to short
            // keeps only the low 16 bits.
            if (isOpenBrace(this.lastBrace)) {
               short[] numbers = new short[items.size()];

               for(; index < numbers.length; ++index) {
                  numbers[index] = (short)((Slot)items.elementAt(index)).number;
               }

               result = numbers;
            } else {
               result = items;
            }

            return result;
         }
      }
   }

   public final short[][][] readShortArray3() {
      short[][][] result = null;
      try {
         Object root = this.readRootGroup(false);
         // Expects the root to be a Vector of Vectors of short[]; any other shape throws
         // ClassCastException, which is caught below.
         short[][][] table = new short[sizeOf(root)][][];
         result = table;

         for(int i = 0; i < table.length; ++i) {
            table[i] = new short[sizeOf(elementOf(root, i))][];

            for(int j = 0; j < table[i].length; ++j) {
               table[i][j] = (short[])((Vector)elementOf(root, i)).elementAt(j);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   public final short[][] readShortArray2() {
      short[][] result = null;
      try {
         Object root = this.readRootGroup(false);
         // Expects the root to be a Vector of short[], such as {{1,2},{3}}.
         short[][] table = new short[sizeOf(root)][];
         result = table;

         for(int i = 0; i < table.length; ++i) {
            table[i] = (short[])((Vector)root).elementAt(i);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }
}
