package com.prinetra.square.quick.editor;

/**
 * Image id and text are fixed at construction; nothing here changes them.
 */
public final class TextLabel {
    private int imageId;
    private String text;

    public final int getImageId() {
        return this.imageId;
    }

    public final String getText() {
        return this.text;
    }

    public TextLabel(int imageId, String text) {
        this.imageId = imageId;
        this.text = text;
    }
}
