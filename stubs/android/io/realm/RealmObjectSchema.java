package io.realm;

import java.util.Set;

/**
 * Stand-in for Realm's io.realm.RealmObjectSchema (stubs/android): the field names of one stored
 * class. Fields added by a migration are recorded; the model class itself decides what a row
 * holds.
 */
public class RealmObjectSchema {
    private final String className;
    private final Set<String> fields;

    RealmObjectSchema(String className, Set<String> fields) {
        this.className = className;
        this.fields = fields;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fieldType == null) {
            throw new IllegalArgumentException("Non-null 'fieldType' required.");
        }
        if (fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        // Any non-null type is accepted here; Realm rejects types it cannot store.
        fields.add(fieldName);
        return this;
    }
}
