package com.alravio.catchlog.modem;

/**
 * One row of the log list. value is unset for checkbox rows and checked stays false for text rows.
 */
public class LogItem {
    public String title;

    public String value;

    public LogItemDetail detail;

//type为0时是带勾选框的item，其他值为不带勾选框的item
    public int type;

    public boolean checked;

    /**
     * Checkbox-row form; value and detail stay null.
     */
    public LogItem(String title, boolean checked,int type) {
        this.title = title;
        this.checked = checked;
        this.type = type;
    }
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
     * The two constructors fill disjoint fields and leave the rest null or 0.
     */
    public static class LogItemDetail {
        public String label;
        public String path;
        public long sizeLimit;
        public long countLimit;
        public String moduleName;
        public String magicCode;
        public String supportLifecycle;
        public String tag;
        public String note;
        public String owner;
        public String version;
        public boolean selected = true;

        public boolean isSelected() {
            return selected;
        }

        /**
         * The int limits are widened into the long fields.
         */
        public LogItemDetail(String label, String path, int sizeLimit, int countLimit) {
            this.label = label;
            this.path = path;
            this.sizeLimit = sizeLimit;
            this.countLimit = countLimit;
        }
        public LogItemDetail(String label, String moduleName, String magicCode, String supportLifecycle, String tag, String note, String owner, String version) {
            this.label = label;
            this.moduleName = moduleName;
            this.magicCode = magicCode;
            this.supportLifecycle = supportLifecycle;
            this.tag = tag;
            this.note = note;
            this.owner = owner;
            this.version = version;
        }
    }
}
