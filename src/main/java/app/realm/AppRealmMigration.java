/*
 * Realm migration that adds columns missing from older database files. RealmConfigHelper sets
 * schema version 11, and the branches here cover old versions 0 to 10. Each branch adds the same
 * Integer sparkValue, Integer topicType and String chatId columns, and version 0 also adds the
 * boolean hasPassword. The helpers skip classes absent from the schema and fields already present,
 * so a column added by an earlier step is not added twice.
 */
package app.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import app.log.Logger2;

public class AppRealmMigration implements RealmMigration {
    private static final String TAG = "AppRealmMigration";

    /**
     * Uses the boxed Integer class, which gives Realm a nullable integer column. A missing class
     * or an existing field leaves the schema unchanged.
     */
    public static void addIntField(RealmSchema schema, String clazz, String field) {
        RealmObjectSchema objectSchema = schema.get(clazz);
        if (objectSchema != null && !objectSchema.hasField(field)) {
            objectSchema.addField(field, Integer.class);
        }
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Logger2.d(TAG, "db migration run,oldversion:" + oldVersion + "  newVersion:" + newVersion);
        RealmSchema schema = realm.getSchema();
        // Only version 0 also needs hasPassword; versions 1 to 10 each run the same three
        // additions. Any oldVersion outside 0 to 10 matches no branch and changes nothing.
        if (oldVersion == 0) {
            // UserInfo::hasPassword
            RealmObjectSchema userInfoSchema = schema.get("UserInfo");
            if (userInfoSchema != null && !userInfoSchema.hasField("hasPassword")) {
                // boolean.class makes a primitive, non-nullable column, unlike the Integer columns
                // that addIntField adds.
                userInfoSchema.addField("hasPassword", boolean.class);
            }
            // UserInfo::sparkValue
            addIntField(schema, "UserInfo", "sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");

        } else if (oldVersion == 1) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");

        } else if (oldVersion == 2) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        } else if (oldVersion == 3) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        } else if (oldVersion == 4) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        } else if (oldVersion == 5) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }else if (oldVersion == 6) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }else if (oldVersion == 7) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }else if (oldVersion == 8) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }else if (oldVersion == 9) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }else if (oldVersion == 10) {
            addIntField(schema,"UserInfo","sparkValue");
            // FsItemTb::topicType
            addIntField(schema, "FsItemTb", "topicType");
            //FsItemTb::chatId
            addStringField(schema,"FsItemTb","chatId");
        }
    }

    /**
     * Uses the same guard as addIntField but adds a String column. A missing class or an existing
     * field is skipped.
     */
    public static void addStringField(RealmSchema schema, String clazz, String field) {
        RealmObjectSchema objectSchema = schema.get(clazz);
        if (objectSchema != null && !objectSchema.hasField(field)) {
            objectSchema.addField(field, String.class);
        }
    }
}
