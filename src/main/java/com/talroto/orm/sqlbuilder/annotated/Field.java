/*
 * A runtime annotation that sets a column name, updatability and key status. It is allowed on
 * fields or methods, but ModelMetaData reads it only from fields.
 */
package com.talroto.orm.sqlbuilder.annotated;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Field {

    String value() default "";

    boolean canUpdate() default true;

    boolean isPrimaryKey() default false;

}
