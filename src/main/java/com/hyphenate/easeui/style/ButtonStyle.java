/*
 * Holds the state of one button, enabled and selected flags plus normal and selected icons, and is
 * created through the nested Builder. Any value not set on the builder defaults to false or null,
 * and only the enabled flag can be changed after building.
 */
package com.hyphenate.easeui.style;

import android.graphics.drawable.Drawable;

public class ButtonStyle {

    private boolean enabled;

    private boolean selected;

    private Drawable normalIcon;

    private Drawable selectedIcon;

    /**
     * Copies the builder's values at construction time, so later builder calls do not change this
     * instance. The Drawable objects are shared by reference, not copied.
     */
    public ButtonStyle(Builder builder){
        enabled = builder.enabled;
        selected = builder.selected;
        normalIcon = builder.normalIcon;
        selectedIcon = builder.selectedIcon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Each setter returns the builder so calls can be chained, ending with build().
     */
    public static final class Builder{
        private boolean enabled;

        private boolean selected;

        private Drawable normalIcon;

        private Drawable selectedIcon;

        public Builder setEnabled(boolean enabled){
            this.enabled = enabled;
            return this;
        }

        public Builder setSelected(boolean selected){
            this.selected = selected;
            return this;
        }

        public Builder setNormalIcon(Drawable icon){
            this.normalIcon = icon;
            return this;
        }

        public Builder setSelectedIcon(Drawable icon){
            this.selectedIcon = icon;
            return this;
        }

        /**
         * Every call returns a new ButtonStyle, so one builder can produce several styles.
         */
        public ButtonStyle build(){
            return new ButtonStyle(this);
        }
    }
}
