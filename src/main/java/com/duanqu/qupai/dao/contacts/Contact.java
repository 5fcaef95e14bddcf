package com.duanqu.qupai.dao.contacts;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One phone number of the phone book (table contacts). A contact with two numbers gives two rows;
 * the number is the row key, so the rows tell which numbers the server already has.
 */
@DatabaseTable(tableName = "contacts")
public class Contact implements Serializable {

    @DatabaseField(id = true, columnName = "ID")
    private String id;
    @DatabaseField(columnName = "name")
    private String name;

    public Contact() {
    }

    public Contact(String name, String number) {
        this.name = name;
        this.id = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return id;
    }
}
