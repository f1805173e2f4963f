/*
 * Holds one row of a settings-style list: its title, an optional value text, a row type, a check
 * state and an optional LogItemDetail. LogItemAdapter reads type to pick the row layout and to
 * decide how a tap is routed. The detail carries one of two shapes: a label and message with a
 * numeric range, or a label with up to seven choice texts.
 */
package com.alravio.catchlog.modem;

public class LogItem {
    public String title;

    public String value;

    public LogItemDetail detail;

//type为0时是带勾选框的item，其他值为不带勾选框的item
    public int type;

    public boolean checked;

    /**
     * Check-box row: value and detail stay null.
     */
    public LogItem(String title, boolean checked,int type) {
        this.title = title;
        this.checked = checked;
        this.type = type;
    }
    /**
     * Text row: checked stays false and detail stays null.
     */
    public LogItem(String title, String value, int type) {
        this.title = title;
        this.value = value;
        this.type = type;
    }

    public LogItem(String title, String value, int type, LogItemDetail detail) {
        this.title = title;
        this.value = value;
        this.type = type;
        this.detail = detail;
    }

    /**
     * Each constructor fills its own group of fields. The other group keeps null or 0, and
     * selected starts true either way.
     */
    public static class LogItemDetail {
        public String label;
        public String message;
        public long minValue;
        public long maxValue;
        public String firstText;
        public String secondText;
        public String thirdText;
        public String fourthText;
        public String fifthText;
        public String sixthText;
        public String seventhText;
        public boolean selected = true;

        public boolean isSelected() {
            return selected;
        }

        /**
         * The int bounds are widened into the long fields, so callers cannot pass limits above the
         * int range here.
         */
        public LogItemDetail(String label, String message, int minValue, int maxValue) {
            this.label = label;
            this.message = message;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
        /**
         * The seven texts map one to one onto the choices of a seven-button RadioDialog. Pass null
         * for unused slots.
         */
        public LogItemDetail(String label, String firstText, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, String seventhText) {
            this.label = label;
            this.firstText = firstText;
            this.secondText = secondText;
            this.thirdText = thirdText;
            this.fourthText = fourthText;
            this.fifthText = fifthText;
            this.sixthText = sixthText;
            this.seventhText = seventhText;
        }
    }
}
