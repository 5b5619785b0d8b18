/*
 * Routes content-provider calls by URI to one of five local stores, which onCreate builds and
 * opens. A static matcher maps each URI path to an integer code: odd codes are whole collections,
 * and even codes are single-item paths ending in a wildcard segment. Codes 3, 4, 7, 8, 11 and 12
 * address deleted entries. Query and insert accept only collection codes, while delete and update
 * accept only item codes, and any other match throws UnsupportedOperationException.
 */
package com.cyvavel.caloriecounter.core.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider for local storage. It routes consumptions, recipes, weight history,
 * products and foods (and the deleted entries of the first three) to their stores.
 */
public class PersistentProvider extends ContentProvider{

    private ConsumptionStore consumptionStore;
    private RecipeStore recipeStore;
    private WeightHistoryStore weightHistoryStore;
    private ProductStore productStore;
    private FoodStore foodStore;

    /**
     * A path that matches nothing yields the NO_MATCH code, which hits no case below and so ends
     * in the UnsupportedOperationException of each method.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "consumptions", 1);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "consumptions/*", 2);
        // Deleted-entry paths live under deleted/ and exist only for consumptions, recipes and
        // weight history.
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/consumptions", 3);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/consumptions/*", 4);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "recipes", 5);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "recipes/*", 6);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/recipes", 7);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/recipes/*", 8);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "weight-history", 9);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "weight-history/*", 10);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/weight-history", 11);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "/deleted/weight-history/*", 12);
        // Products and foods have no deleted-entry paths and no delete cases, so through this
        // provider they can be queried, inserted and updated but never deleted or purged.
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "products", 13);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "products/*", 14);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "foods", 15);
        uriMatcher.addURI("com.cyvavel.caloriecounter.core.sync.provider", "foods/*", 16);
    }

    @Override
    public boolean onCreate() {
        recipeStore = new RecipeStore(getContext());
        consumptionStore = new ConsumptionStore(getContext());
        weightHistoryStore = new WeightHistoryStore(getContext());
        productStore = new ProductStore(getContext());
        foodStore = new FoodStore(getContext());

        // Every store is constructed before any is opened, and all are opened here before any
        // query, insert, delete or update can reach them.
        recipeStore.open();
        consumptionStore.open();
        weightHistoryStore.open();
        productStore.open();
        foodStore.open();

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        // Only collection paths can be queried, so a caller filters with the selection and its
        // arguments. The sort order argument s2 is not passed on to the stores.
        switch (uriMatcher.match(uri)){
            case 1:
                return consumptionStore.query(strings, s, strings2);

            case 3:
                return consumptionStore.queryDeleted(strings, s, strings2);

            case 5:
                return recipeStore.query(strings, s, strings2);

            case 7:
                return recipeStore.queryDeleted(strings, s, strings2);

            case 9:
                return weightHistoryStore.query(strings, s, strings2);

            case 11:
                return weightHistoryStore.queryDeleted(strings, s, strings2);

            case 13:
                return productStore.query(strings, s, strings2);

            case 15:
                return foodStore.query(strings, s, strings2);

        }
        throw new UnsupportedOperationException("Querying provider for URI: " + uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String insertId = null;
        switch (uriMatcher.match(uri)){
            case 1:
                insertId = consumptionStore.insert(contentValues);
                break;

            case 5:
                insertId = recipeStore.insert(contentValues);
                break;

            case 9:
                insertId = weightHistoryStore.insert(contentValues);
                break;

            case 13:
                insertId = productStore.insert(contentValues);
                break;

            case 15:
                insertId = foodStore.insert(contentValues);
                break;

            default:
                throw new UnsupportedOperationException("Inserting provider for URI: " + uri.toString());
        }
        // The id string returned by the store becomes a new path segment. For example, inserting
        // into .../foods with a store result of "7" yields .../foods/7, which matches code 16 for
        // a later update.
        return uri.buildUpon().appendPath(insertId).build();
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int deletedRows = 0;
        // The trailing segment of an item path is never read. Rows are chosen only by the
        // selection and its arguments, so .../consumptions/x with a null selection passes null to
        // the store. Codes 4, 8 and 12 call purgeDeleted rather than delete.
        switch (uriMatcher.match(uri)){
            case 2:
                deletedRows = consumptionStore.delete(s, strings);
                break;

            case 4:
                deletedRows = consumptionStore.purgeDeleted(s, strings);
                break;

            case 6:
                deletedRows = recipeStore.delete(s, strings);
                break;

            case 8:
                deletedRows = recipeStore.purgeDeleted(s, strings);
                break;

            case 10:
                deletedRows = weightHistoryStore.delete(s, strings);
                break;

            case 12:
                deletedRows = weightHistoryStore.purgeDeleted(s, strings);
                break;

            default:
                throw new UnsupportedOperationException("Deleting provider for URI: " + uri.toString());
        }
        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        int rowsUpdated = 0;
        // As in delete, only the selection and its arguments pick the rows, not the id segment of
        // the URI.
        switch (uriMatcher.match(uri)){
            case 2:
                rowsUpdated = consumptionStore.update(contentValues, s, strings);
                break;

            case 6:
                rowsUpdated = recipeStore.update(contentValues, s, strings);
                break;

            case 10:
                rowsUpdated = weightHistoryStore.update(contentValues, s, strings);
                break;

            case 14:
                rowsUpdated = productStore.update(contentValues, s, strings);
                break;

            case 16:
                rowsUpdated = foodStore.update(contentValues, s, strings);
                break;

            default:
                throw new UnsupportedOperationException("Updating provider for URI: " + uri.toString());
        }
        return rowsUpdated;
    }
}
