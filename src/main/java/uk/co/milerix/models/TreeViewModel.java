/*
 * Model that adds nothing of its own to AbstractModel.
 */
package uk.co.milerix.models;

public class TreeViewModel extends  AbstractModel {
}
