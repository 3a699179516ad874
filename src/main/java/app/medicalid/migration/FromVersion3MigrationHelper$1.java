/*
 * Gson TypeToken that keeps the List<ContactSpanStyle> type available at runtime.
 */
package app.medicalid.migration;

import app.medicalid.util.ContactSpanStyle;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class FromVersion3MigrationHelper$1 extends TypeToken<List<ContactSpanStyle>> {

}
