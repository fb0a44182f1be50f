/*
 * Model that adds no fields or methods to AbstractModel.
 */
package uk.co.milerix.models;

public class MapModel extends AbstractModel {
}
