package app.medicalid.migration;

import app.medicalid.util.ContactSpanStyle;

import com.google.b.c.a_2;

import java.util.List;

class FromVersion3MigrationHelper$1 extends a_2<List<ContactSpanStyle>> {

}
