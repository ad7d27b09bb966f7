// Stand-in for Brigadier's StringReader (Brigadier is not served): a cursor over a typed command.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public void skip() {
        this.cursor++;
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        int start = this.cursor;
        while (this.canRead() && this.peek() != ' ')
            this.cursor++;
        return this.string.substring(start, this.cursor);
    }
}
