package com.velbelix.opensphere.database;

import java.sql.SQLException;

import org.dom4j.Element;

/**
 * The rowset that drives a send loop: one message (or request) per row.
 */
public class DrivingRowsetDef extends RowsetDefinition {

    public DrivingRowsetDef() {
        super();
    }

    /**
     * Takes the element or its rowset child; with neither, the defaults stay.
     */
    public DrivingRowsetDef(Element element) throws SQLException {
        super(element);
    }
}
