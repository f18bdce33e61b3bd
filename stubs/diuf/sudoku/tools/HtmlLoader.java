// Compile-only shell until the sudoku solver replacement lands: every call throws.
package diuf.sudoku.tools;
public class HtmlLoader { public static String loadHtml(Object h, String f) { throw new UnsupportedOperationException(); } public static String formatColors(String s) { throw new UnsupportedOperationException(); } }
