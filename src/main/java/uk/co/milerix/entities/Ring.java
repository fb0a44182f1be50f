/*
 * Declares an empty class with no fields, constructors or methods.
 */
package uk.co.milerix.entities;

public class Ring {

}
