/*
 * Maps one row of the AlertContact table to a SquiDB model: a contact reference (id and lookup
 * key), a name, a creation time, a view position and a JSON column holding a list of phone number
 * strings. The static Property fields name the columns, allColumns gathers them for tableInfo, and
 * defaultValues gives values for columns a new model has not set. Callers read and edit the number
 * list through getNumbers, setNumbers and addNumber, which convert between the JSON column and a
 * List of strings.
 */
package app.medicalid.db;

import android.os.Parcelable;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

import java.util.List;

public class AlertContact extends com.yahoo.squidb.android.AndroidTableModel {
  /**
   * Created empty here and filled by a later static block once every Property exists; its seven
   * slots match the seven properties.
   */
  public static final Property<?>[] allColumns = new Property[7];
  public static final Table tableInfo = new Table(AlertContact.class, allColumns, "AlertContact", null);
  public static final TableModelName schema = new TableModelName(AlertContact.class, tableInfo.getName());

  public static final Property.LongProperty rowId = new Property.LongProperty(schema, "rowid");

  static {
    tableInfo.setRowIdProperty(rowId);
  }

  public static final Property.LongProperty contactId = new Property.LongProperty(schema, "contactId");
  public static final Property.StringProperty contactLookupKey = new Property.StringProperty(schema, "contactLookupKey");
  public static final Property.LongProperty createdAt = new Property.LongProperty(schema, "createdAt");
  public static final Property.StringProperty name = new Property.StringProperty(schema, "name");
  public static
  final com.yahoo.squidb.json.JSONProperty<List<String>> numbers = new com.yahoo.squidb.json.JSONProperty<>(schema, "numbers", "DEFAULT NULL");
  public static final Property.IntegerProperty viewPosition =
      new Property.IntegerProperty(schema, "viewPosition", "DEFAULT 2147483647");

  static {
    // Static initializers run top to bottom, so this block runs only after every Property above is
    // built; filling the array earlier would store nulls.
    allColumns[0] = rowId;
    allColumns[1] = contactId;
    allColumns[2] = contactLookupKey;
    allColumns[3] = createdAt;
    allColumns[4] = name;
    allColumns[5] = numbers;
    allColumns[6] = viewPosition;
  }

  public static final ValuesStorage defaultValues;

  static {
    // Mirrors the SQL DEFAULT clauses: numbers starts null and viewPosition starts at
    // Integer.MAX_VALUE, which is 2147483647.
    ValuesStorage defaults = new com.yahoo.squidb.android.ContentValuesStorage();
    defaults.putNull(numbers.getName());
    defaults.put(viewPosition.getName(), Integer.MAX_VALUE);
    defaultValues = defaults;
  }

  public static final Parcelable.Creator<AlertContact> CREATOR =
      new com.yahoo.squidb.android.ModelCreator<>(AlertContact.class);

  /**
   * Loads the cursor's current row into this model.
   */
  public AlertContact(SquidCursor<AlertContact> source) {
    readPropertiesFromCursor(source);
  }

  public AlertContact() {
    super();
  }

  public String getName() {
    return get(name);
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
   * Adds a number only if it is not already there, and turns a null list into a one-element list.
   * Example: with ["111"], addNumber("111") changes nothing and addNumber("222") gives ["111",
   * "222"]. The list is written back through setNumbers so the JSON column holds the change.
   */
  public void addNumber(String number) {
    List<String> numbersList = getNumbers();
    if (numbersList == null) {
      setNumbers(com.google.common.collect.Lists.newArrayList(new String[] {number}));
    } else if (!numbersList.contains(number)) {
      numbersList.add(number);
      setNumbers(numbersList);
    }
  }

  /**
   * The parameterized type tells the JSON layer to rebuild a List of String, since generics are
   * erased at runtime; addNumber treats a null result as no list yet.
   */
  public List<String> getNumbers() {
    return com.yahoo.squidb.json.JSONPropertySupport.getValueFromJSON(this, numbers,
        com.yahoo.squidb.json.ParameterizedTypeBuilder.build(List.class, String.class));
  }

  public AlertContact setNumbers(List<String> value) {
    com.yahoo.squidb.json.JSONPropertySupport.setValueAsJSON(this, numbers, value,
            com.yahoo.squidb.json.ParameterizedTypeBuilder.build(List.class, String.class));
    return this;
  }

  @Override
  public long getRowId() {
    return super.getRowId();
  }

  @Override
  public com.yahoo.squidb.data.AbstractModel clone() {
    return (AlertContact) super.clone();
  }

  public AlertContact setRowId(long value) {
    super.setRowId(value);
    return this;
  }
}
