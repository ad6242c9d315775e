/*
 * A static registry of bitmap fonts that all draw to one shared Graphics. setGraphics must come
 * before addFont, and fonts are then addressed by the index they were added at. currentFont is the
 * default for the calls that take no font argument. The width and height queries feed the
 * anchoring in drawAlignedText and the line breaking in wrapText, which splits text with wrapLine
 * using per-character widths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   /**
    * Null until the first font is added and one slot larger per addFont; every method except
    * setGraphics and addFont dereferences it.
    */
   private static BitmapFont[] fonts;
   /**
    * Defaults to 0 and changes only through selectFont, which keeps it in range.
    */
   private static byte currentFont;
   private static Graphics graphics;

   /**
    * Also points every font already added at the new Graphics.
    */
   public static void setGraphics(Graphics target) {
      graphics = target;
      if(fonts != null) {
         for(int index = 0; index < fonts.length; ++index) {
            fonts[index].setGraphics(graphics);
         }
      }

   }

   public static void addFont(String path, byte style, int cellHeight, int columns) {
      // A font added before any Graphics is set is dropped without notice.
      if(graphics != null) {
         if(fonts == null) {
            fonts = new BitmapFont[1];
            fonts[0] = new BitmapFont(path, graphics, style, cellHeight, columns);
         } else {
            // The array is copied into one a slot larger, so every earlier font keeps its index.
            BitmapFont[] grown = new BitmapFont[fonts.length + 1];
            System.arraycopy(fonts, 0, grown, 0, fonts.length);
            grown[fonts.length] = new BitmapFont(path, graphics, style, cellHeight, columns);
            fonts = grown;
         }
      }

   }

   public static void selectFont(byte font) {
      // An out-of-range index leaves the selection unchanged.
      if(font >= 0 && font < fonts.length) {
         currentFont = font;
      }
   }

   public static void drawText(String text, int x, int y, int anchor) {
      drawAlignedText(text, x, y, currentFont, anchor);
   }

   public static void setFontColor(int color, int font) {
      if(font >= 0 && font < fonts.length) {
         fonts[font].setColor(color);
      }
   }

   public static void drawString(String text, int x, int y) {
      drawStringWithFont(text, x, y, currentFont);
   }

   public static void drawStringWithFont(String text, int x, int y, byte font) {
      if(font >= 0 && font < fonts.length) {
         fonts[font].drawString(text, x, y);
      }
   }

   public static void drawAlignedText(String text, int x, int y, byte font, int anchor) {
      // Unlike its neighbours this method has no range check. Bit 8 centres horizontally (width 50
      // at x 100 draws from 75), bit 4 centres vertically, bit 32 lifts the text by a full height,
      // and bit 2 draws right-aligned.
      if((anchor & 8) != 0) {
         x -= fonts[font].stringWidth(text) >> 1;
      }

      if((anchor & 4) != 0) {
         y -= fonts[font].height >> 1;
      } else if((anchor & 32) != 0) {
         y -= fonts[font].height;
      }

      if((anchor & 2) != 0) {
         fonts[font].drawStringRightAligned(text, x, y);
      } else {
         fonts[font].drawString(text, x, y);
      }
   }

   public static void drawLines(String[] lines, int x, int y) {
      drawLinesWithFont(lines, x, y, currentFont);
   }

   public static void drawLinesWithFont(String[] lines, int x, int y, byte font) {
      if(font >= 0 && font < fonts.length) {
         // Line i is drawn at y + i times the font height.
         for(int line = 0; line < lines.length; ++line) {
            fonts[font].drawString(lines[line], x, y + line * fonts[font].height);
         }
      }

   }

   public static int getStringWidth(String text) {
      return getTextWidth(text, currentFont);
   }

   private static int measureText(String text, int start, int end, byte font) {
      return fonts[font].substringWidth(text, start, end);
   }

   public static int getTextWidth(String text, byte font) {
      return font >= 0 && font < fonts.length?fonts[font].stringWidth(text):0;
   }

   public static int getFontAscent(int font) {
      return font >= 0 && font < fonts.length?fonts[font].ascent:0;
   }

   public static void setFontStyle(int style, int font) {
      if(font >= 0 && font < fonts.length) {
         fonts[font].setStyle(style);
      }
   }

   public static int getFontHeight(int font) {
      return font >= 0 && font < fonts.length?fonts[font].height:0;
   }

   /**
    * No range check, so it relies on currentFont being valid, as selectFont guarantees.
    */
   public static int getLineHeight() {
      return fonts[currentFont].height;
   }

   private static int getFontBaseline(int font) {
      return font >= 0 && font < fonts.length?fonts[font].baseline:0;
   }

   public static void setFontSpacing(int spacing, int font) {
      if(font >= 0 && font < fonts.length) {
         fonts[font].setSpacing(spacing);
      }
   }

   /**
    * Two passes over the same breaks: the first counts lines, the second fills the array. Each
    * line keeps its trailing space or newline.
    */
   public static String[] wrapText(String text, int maxWidth, byte font) {
      int lineCount = 0;
      // Because the source always ends with a newline, each wrapLine call on a remaining suffix
      // returns at least one character, so both loops advance and end.
      String source = String.valueOf((new StringBuffer()).append(text).append("\n"));

      int offset;
      for(offset = 0; offset < source.length(); offset += wrapLine(source.substring(offset, source.length()), maxWidth, font).length()) {
         ++lineCount;
      }

      String[] lines = new String[lineCount];
      offset = 0;

      for(int line = 0; line < lineCount; ++line) {
         lines[line] = wrapLine(source.substring(offset, source.length()), maxWidth, font);
         offset += lines[line].length();
      }

      return lines;
   }

   public static String[] wrapText(String text, int maxWidth) {
      return wrapText(text, maxWidth, currentFont);
   }

   private static String wrapLine(String text, int maxWidth, byte font) {
      int lastBreak = 0;
      // The running width starts at half the font baseline, not at zero.
      int width = getFontBaseline(font) >> 1;

      for(int index = 0; index < text.length(); ++index) {
         // Space, newline and carriage return are break candidates; a break at index 0 is never
         // used because of the 0 < lastBreak test.
         if(text.charAt(index) == 32 || text.charAt(index) == '\n' || text.charAt(index) == '\r') {
            lastBreak = index;
         }

         width += measureText(text, index, index + 1, font);
         // Once the width reaches maxWidth, the line ends after the last break, keeping it. With
         // no break yet, it ends after the current character, even though that character crossed
         // the limit. For "hello world" reaching the limit at index 8, it returns "hello ".
         if(width >= maxWidth) {
            return 0 < lastBreak?text.substring(0, lastBreak + 1):text.substring(0, index + 1);
         }

         // An explicit line break ends the line with that character included.
         if(text.charAt(index) == '\n' || text.charAt(index) == '\r') {
            return text.substring(0, index + 1);
         }
      }

      return 0 < text.length() - 1?text.substring(0, text.length()):"";
   }
}
