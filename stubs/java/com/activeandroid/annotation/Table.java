/*
 * Stand-in for ActiveAndroid's @Table (com.activeandroid, an ORM over SQLite), written from the
 * app's models (Model/ModelBeacon, Model/WorksModel): the table name and the name of its key column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    String id() default "Id";
}
