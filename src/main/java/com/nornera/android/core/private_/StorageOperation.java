/*
 * Holds the outcome of one storage operation as seven read-only fields, filled either by the
 * no-argument constructor or by copying a Builder. Callers chain Builder setters, then call build,
 * which runs the Validator checks before handing the builder to the public constructor. The built
 * object has no setters, so its values stay fixed after construction. equals and hashCode compare
 * the same seven fields, so two operations with identical values behave as one key in a map or
 * set.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.Validator;

/**
 * Describes one storage operation: the database name, its version, and the entry count and file
 * size before and after.
 */
public class StorageOperation {

    /**
     * Operation codes; TRIM_ERROR marks a trim that threw.
     */
    public static final int INSERT = 1;
    /**
     * setOperation takes any int, so nothing in this class keeps an operation within these five
     * codes.
     */
    public static final int TRIM = 2;
    public static final int DUMP = 3;
    public static final int CLEAN = 4;
    public static final int TRIM_ERROR = 5;

    private int operation;
    private String storageName;
    /**
     * These -1 defaults apply only to the no-argument constructor. Builder fields default to 0.
     */
    private int storageVersion = -1;
    private long sizeBefore = -1L;
    private long sizeAfter = -1L;
    private long entriesBefore = -1L;
    private long entriesAfter = -1L;

    /**
     * Skips the Builder, so no Validator check runs: operation stays 0, the name stays null and
     * every other field stays -1.
     */
    public StorageOperation() {
    }

    /**
     * Being public, this constructor lets a Builder passed in directly bypass build and its
     * checks; each field is copied, so later setter calls on that builder leave this object
     * unchanged.
     */
    public StorageOperation(Builder builder) {
        operation = builder.operation;
        storageName = builder.storageName;
        storageVersion = builder.storageVersion;
        sizeBefore = builder.sizeBefore;
        sizeAfter = builder.sizeAfter;
        entriesBefore = builder.entriesBefore;
        entriesAfter = builder.entriesAfter;
    }

    public int getOperation() {
        return operation;
    }

    public String getStorageName() {
        return storageName;
    }

    public int getStorageVersion() {
        return storageVersion;
    }

    public long getSizeBefore() {
        return sizeBefore;
    }

    public long getSizeAfter() {
        return sizeAfter;
    }

    public long getEntriesBefore() {
        return entriesBefore;
    }

    public long getEntriesAfter() {
        return entriesAfter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StorageOperation that = (StorageOperation) o;

        if (operation != that.operation) {
            return false;
        }

        // Two null names count as equal, while a null and a non-null name do not.
        if (storageName != null ? !storageName.equals(that.storageName) : that.storageName != null) {
            return false;
        }
        if (storageVersion != that.storageVersion) {
            return false;
        }
        if (sizeBefore != that.sizeBefore) {
            return false;
        }
        if (sizeAfter != that.sizeAfter) {
            return false;
        }
        if (entriesBefore != that.entriesBefore) {
            return false;
        }

        return entriesAfter == that.entriesAfter;

    }

    @Override
    public int hashCode() {
        // Starts from the name's hash, or 0 when the name is null, then mixes in operation and
        // version with the usual 31 multiplier.
        int result = storageName != null ? storageName.hashCode() : 0;
        result = 31 * result + operation;
        result = 31 * result + storageVersion;
        // Folds each long's high and low 32 bits into an int, as Long.hashCode does.
        result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
        result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
        result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
        result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
        return result;
    }

    /**
     * Each setter overwrites its field and returns the same builder, so calls chain and the last
     * value set wins.
     */
    public static class Builder {

        private int operation;
        private String storageName;
        private int storageVersion;
        private long sizeBefore;
        private long sizeAfter;
        private long entriesBefore;
        private long entriesAfter;

        public Builder setOperation(int operation) {
            this.operation = operation;
            return this;
        }

        public Builder setStorageName(String storageName) {
            this.storageName = storageName;
            return this;
        }

        public Builder setStorageVersion(int storageVersion) {
            this.storageVersion = storageVersion;
            return this;
        }

        public Builder setSizeBefore(long sizeBefore) {
            this.sizeBefore = sizeBefore;
            return this;
        }

        public Builder setSizeAfter(long sizeAfter) {
            this.sizeAfter = sizeAfter;
            return this;
        }

        public Builder setEntriesBefore(long entriesBefore) {
            this.entriesBefore = entriesBefore;
            return this;
        }

        public Builder setEntriesAfter(long entriesAfter) {
            this.entriesAfter = entriesAfter;
            return this;
        }

        public StorageOperation build() {
            // Validator checks require a storage name and a non-negative version, sizes and entry
            // counts before the object is created.
            Validator.notNull(storageName, "Context");
            Validator.isNotNegative(storageVersion, "Storage version");
            Validator.isNotNegative(sizeBefore, "Size before");
            Validator.isNotNegative(sizeAfter, "Size after");
            Validator.isNotNegative(entriesBefore, "Entries before");
            Validator.isNotNegative(entriesAfter, "Entries after");

            // The constructor copies the builder's fields, so the builder can be changed and built
            // again for another operation without affecting this result.
            return new StorageOperation(this);
        }
    }
}
