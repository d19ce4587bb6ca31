/*
 * Three gender values: male, female and other.
 */
package com.obtetia.app.models.entities;

public enum Gender {

    MALE, FEMALE, OTHER;

}
