/**
 * A plain holder of two package-visible int arrays; it has no methods.
 */
public final class IntArrays {
   int[] values;
   int[] soulLevels;
}
