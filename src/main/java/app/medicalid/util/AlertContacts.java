/*
 * Passes the alert contact properties, table and sort order through a chain of calls on s and
 * returns the result.
 */
package app.medicalid.util;

import app.medicalid.db.model.AlertContact;

import com.yahoo.squidb.d.q;
import com.yahoo.squidb.d.s;

public class AlertContacts {

	public static s query() {
		return s.a(AlertContact.PROPERTIES)
			.a(AlertContact.TABLE)
			.a(q.a(AlertContact.SORT_ORDER));
	}
}
