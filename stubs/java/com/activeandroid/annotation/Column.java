/*
 * Stand-in for ActiveAndroid's @Column (com.activeandroid, an ORM over SQLite), written from the
 * app's models (Model/ModelBeacon, Model/WorksModel): the column a field is stored in.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
}
