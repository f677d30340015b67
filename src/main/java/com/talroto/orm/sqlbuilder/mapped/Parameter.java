/*
 * A HashMap of named values that can be passed to getSql as its data map.
 */
package com.talroto.orm.sqlbuilder.mapped;

import java.util.HashMap;

public class Parameter extends HashMap<String, Object> {
}
