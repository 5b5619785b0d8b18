/*
 * Provides a process-wide SQLite helper for the app database and runs a chain of schema and data
 * migrations whenever the stored version is below the requested one. onUpgrade first lets
 * RepositoryDatabase do its own upgrade, then runs version-gated blocks in a fixed order: a v14
 * step, a consumption-records step on every upgrade, a v25 rebuild of the consumptions table, a
 * v43 step, and finally a food-id step. Each gated block also checks a boolean flag on
 * MigrationState, ConsumptionTypeMigration or HelperFactory and sets it, so a block whose flag is
 * already true is skipped. getInstance builds and opens a single shared helper on the first call
 * and returns that same object to every later caller.
 */
package com.cyvavel.caloriecounter.core.persistance.sql

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.core.database.sqlite.transaction
import androidx.preference.PreferenceManager

import com.cyvavel.caloriecounter.core.persistance.sql.migration.ConsumptionRecordsMigration
import com.cyvavel.caloriecounter.core.persistance.sql.migration.ConsumptionTypeMigration
import com.cyvavel.caloriecounter.core.persistance.sql.migration.DiaryOpenHelper
import com.cyvavel.caloriecounter.core.persistance.sql.migration.FoodIdMasterIdMigration
import com.cyvavel.caloriecounter.core.persistance.sql.migration.MigrationState
import com.cyvavel.caloriecounter.core.utils.logging.Logger

import app.internal.m_2

import util.HelperFactory

/**
 * Helper class for apps sqlite database.
 */
class AppDatabaseHelper(context: Context) : RepositoryDatabase(context) {
  /**
   * Holds the single shared helper and the synchronized accessor that creates it.
   */
  companion object {
    @Synchronized fun getInstance(context: Context): AppDatabaseHelper {
      // The null check and the assignment happen under the same lock, so the check-then-create
      // sequence cannot interleave with another caller.
      if(instance == null) {
        instance = AppDatabaseHelper(context)
        // openDatabase is called only on the call that creates the instance. Later calls return
        // the already opened object without calling it again.
        instance!!.openDatabase()
      }
      // Non-null here because either an earlier call or the branch above assigned it while holding
      // this lock.
      return instance!!
    }

    /**
     * Stays null until the first getInstance call. After that it is never reset in this class, so
     * the helper lives as long as the class's static state.
     */
    private var instance: AppDatabaseHelper? = null
  }


  /**
   * Each gated block tests whether the span from oldVersion to newVersion crosses its boundary.
   * For example, upgrading from 13 to 43 makes the v14, v25 and v43 blocks eligible, while
   * upgrading from 20 to 43 skips the v14 block because 20 is greater than 13. The unconditional
   * steps run on every upgrade, whatever the two versions are.
   */
  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    // Logs both versions before any change, so a failing migration can be matched to the upgrade
    // span that caused it.
    Logger.debug(AppDatabaseHelper::class, "Starting DB upgrade from $oldVersion to $newVersion")
    // The superclass upgrade runs before every step below, so those steps see whatever schema it
    // leaves behind.
    super.onUpgrade(db, oldVersion, newVersion)
    // This local copy of the inherited context is what DiaryOpenHelper, the preference write and
    // FoodIdMasterIdMigration receive.
    val context = context


    // Run post v14 migrations.
    if (oldVersion <= 13 && newVersion >= 14 && !MigrationState.enabled) {
      // This flag is set before any of the block's steps run, not after them as in the v25 block.
      // While it stays true, the condition above is false and the whole block is skipped.
      MigrationState.enabled = true

      // Only the side effect of opening "nutrients.db" at version 27 is wanted here; the returned
      // handle is closed right away.
      DiaryOpenHelper(context, "nutrients.db", 27).writableDatabase.close()

      m_2.c("yyyy-MM-dd HH:mm:ss")

      mapOf(*arrayOf(
        "463a70e7-c667-45de-910b-635cee4f234d" to "52",
        "9d8e2c7d-3696-4c10-bb04-bd243ce357b7" to "30",
        "cf80c1a3-67e2-4104-b79b-83431b3ce309" to "30",
        "d6bbe8f0-07a6-4f66-8ab8-90df9f7b18eb" to "30",
        "d3d1cc82-ff79-46e9-8a89-7d3e2c197e96" to "30",
        "d893f616-5611-4ff4-a98a-35deafbff5de" to "30",
        "f066fdd4-c5bf-4295-a79b-a3b08391c04a" to "30",
        "fcae20a5-77e1-4314-9644-ca2feeb0e6fa" to "21",
        "2a28376b-8e5f-4cbb-b6f0-cecda8182c28" to "30",
        "07a34ab8-6f44-4b3c-bea1-aabfd681151d" to "30",
        "be3096cb-f4a1-449f-a240-4684115ecd45" to "40",
        "eba33328-86f3-4d5c-b609-812edf567899" to "40",
        "d38d3b93-09a9-4b19-b915-9ee3fca4b3e0" to "40",
        "2c9a4eaf-d167-4fd2-865a-d886f94a3ac1" to "70-85",
        "86d1ad93-e89e-4fd7-a804-ddd323592fce" to "70-85",
        "56ab4d10-37ec-4a1b-9a25-e25ba608fbcf" to "54-70",
        "c9d21198-1c02-4ec6-b089-7cd1faabd72e" to "54-70",
        "752af0c7-96ef-478c-b8c3-2a950ed2b7cd" to "54-70",
        "648d274e-95d0-4ecc-bcfe-6e6517c7f5bd" to "54-70",
        "88f8c335-b93f-42be-97a0-1dd0ed0d7487" to "54-70",
        "1e218c55-9454-4c83-ac39-c1a1b01a176a" to "54-70",
        "1c8d7d2d-cb89-4191-b2b0-fd334bb6bdbf" to "54-70",
        "1c6ca96e-6cff-4db8-a8b0-57b8149bc4f3" to "52-67",
        "b6decb65-2e36-4ceb-a29b-fb433d027452" to "50",
        "a2a88f45-13a3-4862-a1be-69b52a8d4eb6" to "64-73",
        "2d6add40-fd30-4fce-9f45-a3cf37717ce7" to "64-73",
        "d856097a-427f-42bb-8df4-c3ad5d71a198" to "50",
        "4a041745-e2d5-4a36-9b11-a91419f366e8" to "50",
        "434cb440-c9b0-4b99-a246-ceb073d1de40" to "50",
        "5b8cf53d-9e0e-4b4d-b003-2d63b2451566" to "15-35",
        "c42fbe11-4819-4e9f-b456-8bdbd19e031c" to "15-35",
        "820ff306-e6ba-4939-a49b-091ab9fdcb5a" to "15-35",
        "86fe3418-080e-4633-a064-8d6555148c56" to "15-35",
        "60299958-ae22-4e8d-84db-c4754bea5437" to "30-52",
        "97523c7e-272e-4022-b2ca-77df87beb9c9" to "30-52",
        "5f995a6d-99ec-4cf4-89d2-65015c3ec89a" to "30-52",
        "310d5a24-bb4b-4f8f-8f8b-f795ba5dfbd6" to "30-52",
        "b1c4dfb5-e763-41e1-be9d-d902e57a9f03" to "15-35",
        "ae2f1a91-0cef-4246-8ab3-aa67cbecc1a8" to "15-35",
        "4ef858b1-acf8-4933-8e4a-ee8d081adb39" to "15-35",
        "48b8589f-2642-4a6a-870d-a020d3e3fe05" to "15-35",
        "2c53ac41-f784-4551-b0b9-9ec8f4c1d19c" to "15-35",
        "d4d6ba32-0bba-41e1-bc9b-c229b16db714" to "15-35",
        "af265792-99bb-4d70-802e-fc5eed9c996b" to "15-35",
        "c8d58b13-24b9-4060-89af-c3073d5f5360" to "15-35",
        "35df41c4-5994-49fb-a4ad-b31a47043ac8" to "30-52",
        "b5482725-088d-4783-9505-8cf1fe3727d8" to "30-52",
        "c3eedac4-cfa2-46a2-bad1-32da50caae2a" to "15-35",
        "a550f184-5233-480a-a12a-8af57e08e5f6" to "30-52",
        "ac09adaa-e257-4a3f-9149-b21f40805a11" to "15-35",
        "a4f3e615-6b68-4333-a352-c164a9db08e2" to "15-35",
        "f706203f-efa7-46fd-9015-3ad87325f1f8" to "15-35",
        "7a710393-aebc-440c-a8ce-bb6ddfea02d0" to "15-35",
        "f46ee1a9-3786-46b2-a358-786acc7fcac6" to "15-35",
        "d7b9f011-1287-4907-beed-c79bb9e7f416" to "15-35",
        "06e3084d-d89f-4f25-84c7-5aed060a20e2" to "15-35",
        "8ea1114b-f808-4105-90b7-73519f9f0f48" to "15-35",
        "6bd4871e-d962-46b5-a3b1-55ddc4da5274" to "15-35",
        "969924fc-de62-4b30-a51e-7fa9ee76462a" to "15-35",
        "eb5d5301-1729-4ff0-bd73-b3d975059d0b" to "15-35",
        "d004b8fa-4823-4aa1-94b3-f1f543e34d4f" to "15-35",
        "9d679d41-fd38-4daa-a95c-28fcdd474f31" to "15-35",
        "6c6b6409-96b0-490d-8443-626af02d3969" to "15-35",
        "efc3bd6d-858f-4b23-880f-af596f33fdc7" to "15-35",
        "4d065655-fca3-4929-ab7f-884370b31eec" to "15-35",
        "fdf01ff9-8e38-4400-afd2-7893a58afb80" to "15-35",
        "ab8583e0-010e-4193-ba34-c30edac95dc6" to "15-35",
        "55c661c8-5f9d-4fce-a974-40d58d662e96" to "15-35",
        "1a9aeb0e-c248-4797-ada2-17f8e68460d1" to "15-35",
        "1fec66b2-4cc5-4ff1-8399-9e2d893e1edd" to "15-35",
        "7f32de4e-e1a1-480c-a40e-729e4dbb1807" to "15-35",
        "fb5c2df3-c016-47e0-979b-4eb5993bb084" to "30-52",
        "8a225f03-077d-4d52-a6ea-ac167b2132e8" to "30-52",
        "9d31d109-3c98-44d8-96c9-97e398477878" to "15-35",
        "56b3497d-e436-4dc2-acad-91a22908f78d" to "15-35",
        "376ac5b9-5cae-4ec3-a27e-e50263ac0e33" to "15-35",
        "3de979d2-b88a-4183-97f4-561a60035ef0" to "15-35",
        "2829bfa4-6190-4940-aa00-ef581cba098f" to "15-35",
        "8ca547b2-8a24-43d9-95d7-03776ac175ce" to "15-35",
        "cac05ae6-6db9-4e1e-9e9a-2fafa40eabb0" to "15-35",
        "d1e5c9b0-4f81-4583-a625-82758ec6f400" to "15-35",
        "b71ec9a0-7149-4e3c-a985-33dd13e106a9" to "15-35",
        "9ca4195a-2bdd-48ae-b721-ea6d1a41b1d7" to "15-35",
        "900c61c8-5524-4a64-9dd4-c1c6c372f805" to "15-35",
        "1ffb80a1-4d0f-49fc-a629-8f83120b1654" to "15-35",
        "06dcc43b-a3d0-4d4c-b8f7-63574d0654fe" to "15-35",
        "ab347ada-737d-43d8-83dd-bb46933a07ca" to "15-35",
        "1fe307f9-a335-4bbc-a3e1-6412873913cc" to "15-35",
        "dff945d6-e822-44a2-a1c7-8dbb2041b8fc" to "15-35",
        "671b0fd1-8430-4042-947b-f8f102f658e8" to "15-35",
        "33275018-6814-42b3-9d4d-edeb97febe87" to "30",
        "4b1bd0ff-c87b-442d-a908-461e267763cc" to "5",
        "97a8fa4a-d48b-499b-b5e4-71902fed6c65" to "5",
        "dddc2b80-2ae7-4598-815c-438af4f0f812" to "5",
        "d1cabc24-4fb4-4a87-b528-1e0673fa36c3" to "5",
        "803080b4-38d2-4161-985b-86cd9f6d8284" to "15-35",
        "366a6dce-677e-4721-99ec-d9f1feb758a2" to "15-35",
        "60f38ca2-f8ea-478e-bd25-fed4b585cae8" to "30-52",
        "c2edd319-caa8-4375-8959-de62d130d724" to "15-35",
        "e26d774b-ef22-437f-9e77-071f5d118afe" to "15-35",
        "078d66d2-4636-4d51-882a-a1bd27681734" to "59-73",
        "bd58ede2-5fac-4d1c-a06c-e5dd61472e8c" to "59-73",
        "635c20d9-6d98-4c2f-a188-6f7418d967f5" to "59-73",
        "47e9373f-8516-4442-9536-299d881e5a62" to "59-73",
        "0eed3d81-abfa-4794-a2d8-6f61595fa0c9" to "59-73",
        "8d38c35c-f258-416b-bb16-39f3ae59a7a7" to "59-73",
        "b210ecba-76c4-4935-b8ff-2c21b19c00f9" to "55",
        "aaaa0df9-0633-4e0b-86b9-e9c46389b174" to "70",
        "645602bf-6deb-43b6-b570-def611b9ce06" to "75",
        "32825870-caf5-4c7c-8fb2-541fd819367c" to "55",
        "f4a3d114-4976-4ab5-84e2-eab64f5a36f1" to "43",
        "245c54f0-33a0-45ab-abe2-ac4735873ba1" to "65",
        "66064123-cfda-4257-8e60-b9f73a1e13d6" to "65",
        "c9f69945-58a6-4084-90f3-91ad7e53430b" to "65",
        "ab8079df-5bd8-4fd6-9f62-335c14f1041b" to "65",
        "db6d9c66-51de-44db-9f1c-a1a6ab73f43b" to "71-75",
        "7606e3ce-ca12-485e-9ef6-4ef7f8df9974" to "71-74",
        "c77bcc87-c600-446e-b5d2-e48f1b16bdb1" to "69",
        "0009981b-b5a1-4fd8-bc01-db49fc0b4c55" to "71-75",
        "29effc6f-bb35-453c-b26a-d2d8f2bd62d8" to "60",
        "1779a107-cf65-492a-a1b2-00756c932fa6" to "75-80",
        "5c338e5d-75f2-4012-b4d5-cd9531e36785" to "75-80",
        "b01ff935-cf31-4baa-a118-9493ed728a32" to "70-85",
        "c343cf00-c464-461f-a2b6-72944cdefa68" to "71-75",
        "e2cb0430-6778-4cb9-b2d9-b5fc50950a3c" to "71-75",
        "1487e492-d86d-47f3-94f8-5069ec113643" to "71-75",
        "03812e05-0cad-4e09-9778-ecf303fc0aa8" to "65",
        "ef79d693-0654-451f-92e2-76bfe5c0aa2c" to "71-75",
        "3bc210cc-0a98-41f4-ab15-ac4e32e631ab" to "72",
        "0e69403c-7939-4f52-b499-5d060d5cf381" to "75-80",
        "15d7099e-3dff-47b5-88b4-754fde7c3f8e" to "75-80",
        "ba6eb94e-8ffb-4f12-825f-32c81366d901" to "75-80",
        "e345566f-23a6-4fce-8c3c-9ddf01742ca1" to "70-85",
        "d37a09b7-ef25-4bc8-9065-8dd7481858ff" to "70",
        "3f9794f5-a3e0-4b7c-9c8b-0e68992f7af2" to "70",
        "f557f6ff-8d05-4455-a8c0-d43c402814a0" to "75-80",
        "ea1ea138-b040-42e8-b04d-d5ac36bf9458" to "75-80",
        "fbe89d55-d72e-4508-bbb4-117a5968cf4d" to "70",
        "ec1a5556-6c2a-47ad-92f4-42a66af53f7f" to "15-35",
        "78becd81-d845-49a7-bece-8f3dbce3d41c" to "15-35",
        "ba6238c7-02fb-4a77-8b87-8374bcbd856a" to "15-35",
        "19a97430-0e1d-493b-90d3-58d8169e0933" to "70",
        "a74a2ae2-526a-4abd-8ebd-09a0b9d6110c" to "45",
        "e133ee61-cf73-4e56-9aa9-7c9d7c1a2a0e" to "45-48",
        "2b1348d2-5e1b-47b6-8673-aeb6cfa8e20b" to "50-60",
        "d967b196-4133-42fa-9953-d6f586007264" to "92-94",
        "c68194c5-3ca0-499b-b8d8-42ad687b2959" to "45-55",
        "ac709be5-24b6-4299-96bb-1529a44d6c7d" to "50",
        "1acb75e8-b203-48d3-8e2f-44ea2a102c56" to "64-73",
        "94a36982-92ee-44b6-92ed-0d032761149b" to "58-67",
        "89429440-8a42-4550-a7a0-1feecd61a380" to "1",
        "26b1c8da-7143-43d0-8fec-a6a1203393e8" to "9",
        "445fe4ad-f216-433b-98de-ef9802dda10e" to "15-35",
        "083f6ece-2e04-465c-a388-ae94bf17b7c3" to "15-35",
        "0c47ad73-6d43-4ec2-99a9-fd9cd2902bf9" to "15-35",
        "3b4220a5-6c71-423f-a1d1-7115d5f49796" to "15-35",
        "4e846e72-3c0f-466c-8792-fac53aae6af4" to "0-20",
        "7eeae399-8674-498a-9e40-3f42ba2a9d31" to "0-20",
        "ec3b4725-5cce-4357-82dc-e0894197531c" to "15-35",
        "a32d842a-1b2b-404a-a70f-f610d1ed681e" to "40-46",
        "7f05f370-ed8a-49b0-af5a-3ff1ea8f045a" to "43-50",
        "e17478ce-4252-4b74-b275-df33d340206b" to "0",
        "83c122b1-c576-48bf-9f5f-50f1011b3611" to "64-73",
        "0fda32e0-c7d5-4827-a6cd-ffc64cddad95" to "8"
      ))

      // The preference is written only after the nutrients.db open has returned without throwing.
      // apply() updates the in-memory preferences at once and writes them to disk asynchronously.
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ddbm14_performed", true).apply()
    }

    // Runs on every upgrade with both version numbers. It runs after the v14 block and before the
    // consumptions table is rebuilt, so it works on the table shape that existed before that
    // rebuild.
    ConsumptionRecordsMigration.migrateConsumptionRecords(db, oldVersion, newVersion)

    // Run post v24 migrations.
    if(oldVersion <= 24 && newVersion >= 25 && !ConsumptionTypeMigration.migrated) {
      // The androidx transaction extension begins a transaction and runs this block with db as the
      // receiver, so each execSQL below acts on db. It marks the transaction successful only if
      // the block returns normally. If any statement throws, the rename, copy and drop are all
      // rolled back together.
      db.transaction {
        // Add consumption_type column to consumptions missing it.
        execSQL("DROP TABLE IF EXISTS `consumptions_tmp`;")
        // The DROP just before this line clears any leftover consumptions_tmp. Without it, the
        // rename would fail if a table with that name already exists. The existing rows are kept
        // under the temporary name until they are copied back.
        execSQL("ALTER TABLE `consumptions` RENAME TO `consumptions_tmp`;")
        // consumption_type is NOT NULL and has no default, so every row copied into this table
        // must supply a value for it. IF NOT EXISTS does not skip anything here, because the
        // rename above has just freed the name consumptions.
        execSQL("""
          CREATE TABLE IF NOT EXISTS `consumptions` (
                    `_id`                       TEXT                    PRIMARY KEY UNIQUE NOT NULL,    -- internal ID of the consumption
                    `food_id_fk`                TEXT                    NOT NULL,                       -- a foreign key to the food id that was consumed
                    `consumed_on`               DATETIME                NOT NULL,                       -- the date on which the food is consumed in the format 'yyyy-MM-dd HH:mm:ss'
                    `consumption_type`          INTEGER                 NOT NULL,                       -- the consumption type, (example: Breakfast(1), Lunch(2), Dinner(3), Snacks(4))

                    `remote_id`                 TEXT                    DEFAULT NULL,                   -- the ID of the resource on the server received after sync
                    `updated`                   BOOLEAN                 DEFAULT 0                       -- true if the resource needs to be synced
                );
        """.trimIndent())
        // Copies every old row and writes the constant 1 into consumption_type for each one. A row
        // from the old table therefore arrives with type 1 whatever meal it belonged to, and only
        // the six listed columns survive the rebuild.
        execSQL(
          "INSERT INTO `consumptions` (\n" +
            "        `_id`,\n" +
            "        `food_id_fk`,\n" +
            "        `consumed_on`,\n" +
            "        `consumption_type`,\n" +
            "\n" +
            "        `remote_id`,\n" +
            "        `updated`\n" +
            "      ) SELECT\n" +
            "          `_id`,\n" +
            "          `food_id_fk`,\n" +
            "          `consumed_on`,\n" +
            "          1,\n" +
            "\n" +
            "          `remote_id`,\n" +
            "          `updated`\n" +
            "        FROM `consumptions_tmp`;"
        )
        // Dropped only after the copy has finished. Because this is still inside the transaction,
        // a failure here also undoes the rename and the copy.
        execSQL("DROP TABLE `consumptions_tmp`;")

        // Runs inside the same transaction, after every row has been given type 1. Its changes
        // therefore commit or roll back together with the table rebuild.
        ConsumptionTypeMigration.migrateConsumptionTypes(db)
      }
      // Set only after the transaction commits, so a rollback leaves the flag false.
      ConsumptionTypeMigration.migrated = true
    }

    // Run post v42 migrations.
    if(oldVersion <= 42 && newVersion >= 43 && !HelperFactory.verified) {
      // Same ordering as the v14 block: the flag is set before the transaction runs.
      HelperFactory.verified = true

      db.transaction {}
    }

    // run migration
    FoodIdMasterIdMigration.migrateFoodIds(context, db, oldVersion, newVersion)
  }
}
