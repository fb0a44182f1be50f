/*
 * Model with no state or methods beyond what AbstractModel supplies.
 */
package uk.co.milerix.models;

public class ListModel extends AbstractModel {
}
