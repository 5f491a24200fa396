package com.prinetra.square.quick.editor;

/**
 * Offset and text are fixed at construction; nothing here changes them.
 */
public final class TextLabel {
    private int offset;
    private String text;

    public final int getOffset() {
        return this.offset;
    }

    public final String getText() {
        return this.text;
    }

    public TextLabel(int offset, String txt) {
        this.offset = offset;
        this.text = txt;
    }
}
