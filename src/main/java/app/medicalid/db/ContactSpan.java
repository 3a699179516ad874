/*
 * SquiDB model for the ContactSpan table: a contact reference (id and lookup key), a name, a
 * profile id, two integer columns spanStart and spanEnd, and a JSON column holding a list of
 * ContactNumber objects. The static Property fields describe the columns, allColumns collects them
 * for tableInfo, and getNumbers and setNumbers convert the JSON column to and from an ArrayList of
 * ContactNumber. defaultValues is empty, so getDefaultValues gives no column a model-side default.
 */
package app.medicalid.db;

import android.os.Parcelable;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.util.ArrayList;

public class ContactSpan extends com.yahoo.squidb.android.AndroidTableModel {
  /**
   * Eight slots, filled in the later static block after every Property exists, since static
   * initializers run in textual order.
   */
  public static final Property<?>[] allColumns = new Property[8];
  public static final Table tableInfo = new Table(ContactSpan.class, allColumns, "ContactSpan", null);
  public static final TableModelName schema = new TableModelName(ContactSpan.class, tableInfo.getName());

  public static final Property.LongProperty rowId = new Property.LongProperty(schema, "rowid");

  static {
    tableInfo.setRowIdProperty(rowId);
  }

  public static final Property.LongProperty contactId = new Property.LongProperty(schema, "contactId");
  public static final Property.StringProperty contactLookupKey = new Property.StringProperty(schema, "contactLookupKey");
  public static final Property.StringProperty name = new Property.StringProperty(schema, "name");
  /**
   * Unlike the numbers column in AlertContact, this one has no DEFAULT clause.
   */
  public static final com.yahoo.squidb.json.JSONProperty<ArrayList<ContactNumber>> numbers =
      new com.yahoo.squidb.json.JSONProperty<>(schema, "numbers");
  public static final Property.LongProperty profileId = new Property.LongProperty(schema, "profileId");
  public static final Property.IntegerProperty spanStart = new Property.IntegerProperty(schema, "spanStart");
  public static final Property.IntegerProperty spanEnd = new Property.IntegerProperty(schema, "spanEnd");

  static {
    allColumns[0] = rowId;
    allColumns[1] = contactId;
    allColumns[2] = contactLookupKey;
    allColumns[3] = name;
    allColumns[4] = numbers;
    allColumns[5] = profileId;
    allColumns[6] = spanStart;
    allColumns[7] = spanEnd;
  }

  /**
   * Empty, so a new ContactSpan gets no default value for any column.
   */
  public static final ValuesStorage defaultValues = new com.yahoo.squidb.android.ContentValuesStorage();

  public static final Parcelable.Creator<ContactSpan> CREATOR =
      new com.yahoo.squidb.android.ModelCreator<>(ContactSpan.class);

  /**
   * Loads the cursor's current row into this model.
   */
  public ContactSpan(SquidCursor<ContactSpan> source) {
    readPropertiesFromCursor(source);
  }

  public ContactSpan() {
    super();
  }

  public ContactSpan setProfileId(Long value) {
    set(profileId, value);
    return this;
  }

  @Override
  public Property.LongProperty getRowIdProperty() {
    return rowId;
  }

  @Override
  public ValuesStorage getDefaultValues() {
    return defaultValues;
  }

  /**
   * The type token for ArrayList of ContactNumber is needed because generics are erased at
   * runtime; it lets the JSON layer rebuild ContactNumber elements, and setNumbers uses the same
   * token so both directions agree.
   */
  public ArrayList<ContactNumber> getNumbers() {
    return com.yahoo.squidb.json.JSONPropertySupport.getValueFromJSON(this, ContactSpan.numbers,
            com.yahoo.squidb.json.ParameterizedTypeBuilder.build(ArrayList.class, ContactNumber.class));
  }

  public ContactSpan setNumbers(ArrayList<ContactNumber> value) {
    com.yahoo.squidb.json.JSONPropertySupport.setValueAsJSON(this, ContactSpan.numbers, value,
            com.yahoo.squidb.json.ParameterizedTypeBuilder.build(ArrayList.class, ContactNumber.class));
    return this;
  }

  @Override
  public long getRowId() {
    return super.getRowId();
  }

  @Override
  public com.yahoo.squidb.data.AbstractModel clone() {
    return (ContactSpan) super.clone();
  }

  /**
   * Returns the base type TableModel, so a chained call after it cannot reach ContactSpan's own
   * setters without a cast.
   */
  @Override
  public TableModel setRowId(long value) {
    super.setRowId(value);
    return this;
  }
}
