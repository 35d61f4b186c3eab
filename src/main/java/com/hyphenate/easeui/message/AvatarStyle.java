package com.hyphenate.easeui.message;

/**
 * How chat rows draw avatars: shape (1 circle, 2 rounded rectangle), border and corner radius.
 * A zero field keeps the avatar view's own value.
 */
public class AvatarStyle {
    private int shapeType;
    private int borderWidth;
    private int borderColor;
    private int radius;

    public AvatarStyle() {
    }

    public AvatarStyle(int shapeType, int borderWidth, int borderColor, int radius) {
        this.shapeType = shapeType;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.radius = radius;
    }

    public int getShapeType() {
        return shapeType;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getRadius() {
        return radius;
    }
}
